package as.leap;

import android.net.Uri;

import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.utils.DeviceInfo;

import java.util.Collections;
import java.util.List;

import unnamed.ApiRequest;
import unnamed.FaqObjectComparator;
import unnamed.FaqRequest;
import unnamed.FindSectionsCallback;
import unnamed.FirstResultCallback;
import unnamed.SearchItemsCallback;

public final class LASFaqManager {

    static {
        // Also registered here for callers that use this class before LASHelpCenter.
        LASObject.registerSubclass(LASFaqSection.class);
        LASObject.registerSubclass(LASFaqItem.class);
    }

    private LASFaqManager() {
    }

    /**
     * Sorts FAQ sections or items in place.
     */
    public static void sort(List list) {
        sortList(list);
    }

    private static <T extends LASObject> void sortList(List<T> list) {
        Collections.sort(list, new FaqObjectComparator());
    }

    /**
     * Get sections of current FAQ app.
     *
     * @param callback Callback
     */
    public static void findSectionsByAppId(final FindCallback<LASFaqSection> callback) {
        LASQuery<LASFaqSection> query = LASQuery.getQuery(LASFaqSection.class);
        final FaqRequest request = new FaqRequest(ApiRequest.RequestType.FIND_SECTIONS, query);
        request.execute(new FindSectionsCallback(callback));
    }

    /**
     * Finds FAQ items belong to this section
     *
     * @param sectionId FAQ section id
     * @param callback  Callback
     */
    public static void findSectionItems(String sectionId, final FindCallback<LASFaqItem> callback) {
        LASQuery<LASFaqItem> query = LASQuery.getQuery(LASFaqItem.class);
        // Only items whose sectionId matches are returned.
        query.whereEqualTo("sectionId", sectionId);
        final FaqRequest request = new FaqRequest(ApiRequest.RequestType.FIND_SECTION_ITEMS, query);
        request.execute(new FindSectionsCallback<LASFaqItem>(callback));
    }

    /**
     * Get item by id
     *
     * @param itemId   FAQ item id
     * @param callback Callback
     */
    public static void getItem(String itemId, final GetCallback<LASFaqItem> callback) {
        // Reuses the section-items request type and filters by objectId; FirstResultCallback turns
        // the list into one item.
        LASQuery<LASFaqItem> query = LASQuery.getQuery(LASFaqItem.class);
        query.whereEqualTo("objectId", itemId);
        final FaqRequest request = new FaqRequest(ApiRequest.RequestType.FIND_SECTION_ITEMS, query);
        request.execute(new FirstResultCallback(callback));
    }

    /**
     * Full text search for FAQ q&a
     *
     * @param query    query string
     * @param callback Callback
     */
    public static void fullTextSearchItems(String query, final FindCallback<LASFaqItem> callback) {
        // The query is encoded and the locale appended; "wifi" becomes "wifi&langCode=<locale>".
        String requestUrl = Uri.encode(query) + "&langCode=" + DeviceInfo.getLocale();
        FaqRequest request = new FaqRequest(ApiRequest.RequestType.QUERY, requestUrl);
        request.execute(new SearchItemsCallback(callback));
    }
}
