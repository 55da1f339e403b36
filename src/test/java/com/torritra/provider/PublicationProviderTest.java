package com.torritra.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.torritra.motwmagazine.Manifest;
import com.torritra.provider.PublicationProvider.IssueData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicationProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Reads one column of every row, in the cursor's order, and closes the cursor. */
    private static List<String> column(Cursor cursor, String name) {
        assertNotNull(cursor);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void appManifestStartsTheProviderAndDeclaresItsPermission() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals("com.torritra.motwmagazine", RuntimeEnvironment.getApplication().getPackageName());
        ProviderInfo provider = pm.resolveContentProvider(PublicationProvider.AUTHORITY, 0);
        assertEquals(PublicationProvider.class.getName(), provider.name);
        assertEquals(Manifest.permission.C2D_MESSAGE,
                pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
    }

    @Test
    public void issuesAreInsertedListedFetchedUpdatedAndDeleted() {
        assertEquals(IssueData.CONTENT_URI, resolver.insert(IssueData.CONTENT_URI,
                values(IssueData.PRODUCT_ID, "jan", IssueData.COVER_DATE, "2026-01",
                        IssueData.ISSUE_NAME, "January")));
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "a b/c", IssueData.COVER_DATE, "2026-03"));
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "feb", IssueData.COVER_DATE, "2026-02"));
        // The same id again replaces the row: the name left out goes back to its default.
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "jan", IssueData.COVER_DATE, "2026-01"));

        assertEquals(List.of("a b/c", "feb", "jan"),
                column(resolver.query(IssueData.CONTENT_URI, null, null, null, null), IssueData.PRODUCT_ID));
        assertEquals(List.of(""), column(resolver.query(Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, "jan"),
                null, null, null, null), IssueData.ISSUE_NAME));

        Uri odd = Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, Uri.encode("a b/c"));
        assertEquals(1, resolver.update(odd, values(IssueData.ISSUE_NAME, "March"), null, null));
        assertEquals(List.of("March"), column(resolver.query(odd, null, null, null, null), IssueData.ISSUE_NAME));

        assertEquals(1, resolver.delete(odd, null, null));
        assertEquals(List.of("feb", "jan"),
                column(resolver.query(IssueData.CONTENT_URI, null, null, null, null), IssueData.PRODUCT_ID));
    }
}
