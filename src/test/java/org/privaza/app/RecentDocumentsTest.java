/*
 * Checks that a list of two recent-document messages survives a round trip through bytes: the
 * parsed list equals the original, and every field of the second entry reads back unchanged.
 */
package org.privaza.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecentDocumentsTest {
    /**
     * The path, URI and file name all come from name, and the page count and time are separate
     * values, so each field of the second document can be told apart after parsing.
     */
    private static RecentDocument document(String name, int pages, long createdAt) {
        return RecentDocument.newBuilder()
                .setFilePath("/storage/" + name)
                .setCreatedAt(createdAt)
                .setPageCount(pages)
                .setFileUri("content://docs/" + name)
                .setFileName(name)
                .build();
    }

    @Test
    public void writesAndParsesTwoDocuments() throws Exception {
        RecentDocuments documents = RecentDocuments.newBuilder()
                .addDocuments(document("scan-1.pdf", 3, 1_700_000_000_000L))
                .addDocuments(document("scan-2.pdf", 1, 1_700_000_500_000L))
                .build();

        RecentDocuments parsed = RecentDocuments.parseFrom(documents.toByteArray());

        assertEquals(documents, parsed);
        assertEquals(2, parsed.getDocumentsCount());
        RecentDocument second = parsed.getDocuments(1);
        assertEquals("/storage/scan-2.pdf", second.getFilePath());
        assertEquals(1_700_000_500_000L, second.getCreatedAt());
        assertEquals(1, second.getPageCount());
        assertEquals("content://docs/scan-2.pdf", second.getFileUri());
        assertEquals("scan-2.pdf", second.getFileName());
    }
}
