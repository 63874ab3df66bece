/*
 * Pairs a fixed integer id with a mutable active flag, initially false.
 */
package unnamed;

public final class Token {
    public final int id;
    public boolean active;

    public Token(int id) {
        this.id = id;
    }
}
