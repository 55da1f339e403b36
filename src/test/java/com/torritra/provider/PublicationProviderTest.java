/*
 * Robolectric tests that drive PublicationProvider through the app's ContentResolver. They cover
 * the issues, subscriptions and links tables end to end: insert, list, fetch by id, update and
 * delete, plus MIME types, change notifications, an upgrade from a version-1 database and how
 * unknown URIs are handled. Each test works on the resolver fetched in setUp. The values helper
 * builds the rows, and the column helper reads each result back as a list of strings, so whole
 * result sets can be compared in one assertion.
 */
package com.torritra.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torritra.motwmagazine.Manifest;
import com.torritra.provider.PublicationProvider.IssueData;
import com.torritra.provider.PublicationProvider.LinkData;
import com.torritra.provider.PublicationProvider.SubscriptionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicationProviderTest {

    /**
     * Provider access for every test, fetched again before each one.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider is reached through the application's manifest entry (checked in the first
        // test), not constructed directly.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Reads one column of every row, in the cursor's order, and closes the cursor. */
    private static List<String> column(Cursor cursor, String name) {
        // A null cursor, as an unmatched URI gives, fails the test here rather than with a
        // NullPointerException.
        assertNotNull(cursor);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow makes a missing column fail the test instead of reading index
            // -1, and getString yields null for SQL NULL, so the list can hold nulls.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        // Closing here lets callers pass a query call straight in.
        cursor.close();
        return values;
    }

    /**
     * Arguments are read as alternating key and value: values("a", "1", "b", "2") sets a=1 and
     * b=2. An odd count throws on pairs[i + 1], and every value is stored as a string, page
     * numbers included.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void appManifestStartsTheProviderAndDeclaresItsPermission() throws Exception {
        // Declared as throws Exception because getPermissionInfo throws NameNotFoundException when
        // the permission is not declared.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals("com.torritra.motwmagazine", RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the authority proves the manifest maps it to this provider class.
        ProviderInfo provider = pm.resolveContentProvider(PublicationProvider.AUTHORITY, 0);
        assertEquals(PublicationProvider.class.getName(), provider.name);
        assertEquals(Manifest.permission.C2D_MESSAGE,
                pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
    }

    @Test
    public void issuesAreInsertedListedFetchedUpdatedAndDeleted() {
        // Insert returns the collection URI itself, not a per-row URI.
        assertEquals(IssueData.CONTENT_URI, resolver.insert(IssueData.CONTENT_URI,
                values(IssueData.PRODUCT_ID, "jan", IssueData.COVER_DATE, "2026-01",
                        IssueData.ISSUE_NAME, "January")));
        // This id holds a space and a slash, so it tests the encoding done further down.
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "a b/c", IssueData.COVER_DATE, "2026-03"));
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "feb", IssueData.COVER_DATE, "2026-02"));
        // The same id again replaces the row: the name left out goes back to its default.
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "jan", IssueData.COVER_DATE, "2026-01"));

        // Only three rows remain because the second jan insert replaced the first, and the list is
        // in ascending id order ("a b/c" < "feb" < "jan"), not insertion order.
        assertEquals(List.of("a b/c", "feb", "jan"),
                column(resolver.query(IssueData.CONTENT_URI, null, null, null, null), IssueData.PRODUCT_ID));
        assertEquals(List.of(""), column(resolver.query(Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, "jan"),
                null, null, null, null), IssueData.ISSUE_NAME));

        // Uri.encode keeps "a b/c" as one path segment, so the provider has to match the decoded
        // segment against the stored id.
        Uri odd = Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, Uri.encode("a b/c"));
        assertEquals(1, resolver.update(odd, values(IssueData.ISSUE_NAME, "March"), null, null));
        assertEquals(List.of("March"), column(resolver.query(odd, null, null, null, null), IssueData.ISSUE_NAME));

        assertEquals(1, resolver.delete(odd, null, null));
        assertEquals(List.of("feb", "jan"),
                column(resolver.query(IssueData.CONTENT_URI, null, null, null, null), IssueData.PRODUCT_ID));
    }

    @Test
    public void subscriptionsAreInsertedListedFetchedUpdatedAndDeleted() {
        // Subscriptions follow the same insert, list, fetch, update and delete path as issues.
        assertEquals(SubscriptionData.CONTENT_URI, resolver.insert(SubscriptionData.CONTENT_URI,
                values(SubscriptionData.PRODUCT_ID, "year", SubscriptionData.FREE_TRIAL, "7 days")));
        resolver.insert(SubscriptionData.CONTENT_URI, values(SubscriptionData.PRODUCT_ID, "month"));
        // Re-inserting "year" without FREE_TRIAL replaces the row, and the column then reads back
        // as null, unlike the issue name's empty-string default.
        resolver.insert(SubscriptionData.CONTENT_URI, values(SubscriptionData.PRODUCT_ID, "year"));

        assertEquals(List.of("month", "year"), column(resolver.query(SubscriptionData.CONTENT_URI,
                null, null, null, null), SubscriptionData.PRODUCT_ID));
        Uri year = Uri.withAppendedPath(SubscriptionData.CONTENT_ID_URI_BASE, "year");
        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(Arrays.asList((String) null),
                column(resolver.query(year, null, null, null, null), SubscriptionData.FREE_TRIAL));

        assertEquals(1, resolver.update(year, values(SubscriptionData.SUBSCRIPTION_END_DATE, "2027-12"), null, null));
        assertEquals(List.of("2027-12"),
                column(resolver.query(year, null, null, null, null), SubscriptionData.SUBSCRIPTION_END_DATE));
        assertEquals(1, resolver.delete(year, null, null));
        assertEquals(List.of("month"), column(resolver.query(SubscriptionData.CONTENT_URI,
                null, null, null, null), SubscriptionData.PRODUCT_ID));
    }

    @Test
    public void linksAreKeptAndFetchedByProduct() {
        // Link id "1" is reused for another product and both rows are kept, so the id alone does
        // not identify a link.
        resolver.insert(LinkData.CONTENT_URI, values(LinkData.LINK_ID, "1", LinkData.PRODUCT_ID, "jan",
                LinkData.PAGE, "9", LinkData.LINK_URL, "late"));
        resolver.insert(LinkData.CONTENT_URI, values(LinkData.LINK_ID, "2", LinkData.PRODUCT_ID, "jan",
                LinkData.PAGE, "3", LinkData.LINK_URL, "early"));
        resolver.insert(LinkData.CONTENT_URI, values(LinkData.LINK_ID, "1", LinkData.PRODUCT_ID, "feb",
                LinkData.PAGE, "1", LinkData.LINK_URL, "other"));

        // For links, the item URI takes a product id and selects all that product's links rather
        // than a single row.
        Uri jan = Uri.withAppendedPath(LinkData.CONTENT_ID_URI_BASE, "jan");
        // Rows come back ordered by page: page 3 ("early") before page 9 ("late").
        assertEquals(List.of("early", "late"), column(resolver.query(jan, null, null, null, null), LinkData.LINK_URL));
        // Update and delete through the product URI affect both jan rows and leave feb's row
        // alone.
        assertEquals(2, resolver.update(jan, values(LinkData.LINK_INVALID, "1"), null, null));
        assertEquals(2, resolver.delete(jan, null, null));
        // The surviving feb row still has "0", so the update reached only jan's links.
        assertEquals(List.of("0"), column(resolver.query(LinkData.CONTENT_URI, null, null, null, null),
                LinkData.LINK_INVALID));
    }

    @Test
    public void typesNameEachUriForm() {
        assertEquals(IssueData.CONTENT_TYPE, resolver.getType(IssueData.CONTENT_URI));
        assertEquals(IssueData.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, "x")));
        assertEquals(SubscriptionData.CONTENT_TYPE, resolver.getType(SubscriptionData.CONTENT_URI));
        assertEquals(SubscriptionData.CONTENT_ITEM_TYPE,
                resolver.getType(Uri.withAppendedPath(SubscriptionData.CONTENT_ID_URI_BASE, "x")));
        assertEquals(LinkData.CONTENT_TYPE, resolver.getType(LinkData.CONTENT_URI));
        assertEquals(LinkData.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(LinkData.CONTENT_ID_URI_BASE, "x")));
        // A path the provider does not match gives a null type.
        assertNull(resolver.getType(Uri.parse("content://" + PublicationProvider.AUTHORITY + "/pages")));
    }

    @Test
    public void observersAreToldOfChangedRowsOnly() {
        List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so changes reported on item URIs under the collection are
        // recorded as well.
        resolver.registerContentObserver(IssueData.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        Uri jan = Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, "jan");
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "jan"));
        resolver.update(jan, values(IssueData.ISSUE_NAME, "January"), null, null);
        resolver.delete(jan, null, null);
        resolver.update(jan, values(IssueData.ISSUE_NAME, "gone"), null, null);
        resolver.delete(jan, null, null);
        // Insert notifies the collection URI, and update and delete notify the item URI. The
        // second update and delete hit no row and add nothing, giving exactly three entries.
        assertEquals(List.of(IssueData.CONTENT_URI, jan, jan), changes);

        Cursor cursor = resolver.query(jan, null, null, null, null);
        // A query on an item URI registers that same URI for notification.
        assertEquals(jan, cursor.getNotificationUri());
        cursor.close();
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingItsRows() {
        // Writing a version-1 database under the provider's file name makes the provider's first
        // open go down the upgrade path.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("publication.db", 0, null);
        old.execSQL("CREATE TABLE issues (_id TEXT PRIMARY KEY, issue_name TEXT NOT NULL DEFAULT '',"
                + " cover_date TEXT NOT NULL DEFAULT '', links_last_modified TEXT NOT NULL DEFAULT '')");
        old.execSQL("CREATE TABLE subscription (_id TEXT PRIMARY KEY)");
        old.execSQL("INSERT INTO issues (_id, issue_name, links_last_modified) VALUES ('jan', 'January', '2020')");
        old.execSQL("INSERT INTO subscription (_id) VALUES ('year')");
        old.setVersion(1);
        old.close();

        // Asking for columns that the version-1 tables lack would fail unless the upgrade had
        // added them, while the old issue name survives.
        assertEquals(List.of("January"), column(resolver.query(IssueData.CONTENT_URI,
                new String[] {IssueData.ISSUE_NAME, IssueData.MAZ_PRODUCT_ID, IssueData.ISSUE_LOCALIZED_PRICE},
                null, null, null), IssueData.ISSUE_NAME));
        // The old row's links_last_modified of '2020' reads back as an empty string after the
        // upgrade.
        assertEquals(List.of(""), column(resolver.query(IssueData.CONTENT_URI, null, null, null, null),
                IssueData.LINKS_LAST_MODIFIED));
        assertEquals(List.of("year"), column(resolver.query(SubscriptionData.CONTENT_URI,
                new String[] {SubscriptionData.PRODUCT_ID, SubscriptionData.PREFERRED_FREE_TRIAL,
                        SubscriptionData.SUBSCRIPTION_LOCALIZED_PRICE}, null, null, null), SubscriptionData.PRODUCT_ID));
        // A successful link insert shows the upgrade created the links table.
        assertEquals(LinkData.CONTENT_URI, resolver.insert(LinkData.CONTENT_URI,
                values(LinkData.PRODUCT_ID, "jan", LinkData.LINK_NAME, "cover")));

        // Reopened read-only, separately from the provider, to read the stored schema version
        // directly.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("publication.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void unknownUrisEmptyValuesAndWideWhereClausesChangeNothing() {
        // An extra segment past an item id matches none of the provider's URI forms.
        Uri unknown = Uri.parse("content://" + PublicationProvider.AUTHORITY + "/issues/jan/pages");
        ContentValues jan = values(IssueData.PRODUCT_ID, "jan");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(Uri.EMPTY, resolver.insert(unknown, jan));
        // An empty ContentValues is refused the same way as an unknown URI, returning Uri.EMPTY.
        assertEquals(Uri.EMPTY, resolver.insert(IssueData.CONTENT_URI, new ContentValues()));
        assertEquals(0, resolver.update(unknown, jan, null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        // None of the calls above added a row.
        assertEquals(List.of(), column(resolver.query(IssueData.CONTENT_URI, null, null, null, null), IssueData.PRODUCT_ID));

        resolver.insert(IssueData.CONTENT_URI, jan);
        resolver.insert(IssueData.CONTENT_URI, values(IssueData.PRODUCT_ID, "feb"));
        Uri feb = Uri.withAppendedPath(IssueData.CONTENT_ID_URI_BASE, "feb");
        // On its own, this selection would match every row because of OR 1=1.
        String wide = IssueData.PRODUCT_ID + "=? OR 1=1";
        // The count stays at 1, so the id in the URI limits the change to feb despite the wide
        // clause.
        assertEquals(1, resolver.update(feb, values(IssueData.ISSUE_NAME, "February"), wide, new String[] {"feb"}));
        assertEquals(1, resolver.delete(feb, wide, new String[] {"feb"}));
        // Only jan is left, and its name is still the empty default, so neither the wide update
        // nor the wide delete reached it.
        assertEquals(List.of(""), column(resolver.query(IssueData.CONTENT_URI, null, null, null, null), IssueData.ISSUE_NAME));
    }
}
