/*
 * Fetches the details of one point of interest and writes them over the stored row with the same
 * RIS index. The service must return exactly one POI; any other count is treated as the POI having
 * been deleted. Network failures become NoNetworkException, while other Retrofit errors and null
 * pointers become NoPOIDataException.
 */
package com.talvolin.connekt.binnenvaart.service.request.connekt;

import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.bo.ris.PostPOI;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.api.AFLConnekt;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.exception.NoPOIDataException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import retrofit.RetrofitError;

public class ConnektPOIRetrofitSpiceRequest extends RetrofitSpiceRequest <POI, AFLConnekt> {

    private static final String TAG = ConnektPOIRetrofitSpiceRequest.class.getSimpleName();
    private PostPOI postReference;
    private Context context;

    public ConnektPOIRetrofitSpiceRequest(Context context, PostPOI postReference) {
        super(POI.class, AFLConnekt.class);
        this.context = context;
        this.postReference = postReference;
        // One retry after 2500 ms; the backoff multiplier of 1.0 keeps the delay from growing.
        RetryPolicy policy = new DefaultRetryPolicy(1, 2500L, 1.0F);
        setRetryPolicy(policy);
    }
    /**
     * Loads the POI details and updates the stored POI with them.
     * @return the loaded POI
     * @throws Exception in case of loading errors
     */
    @Override
    public POI loadDataFromNetwork() throws Exception {
        POI.List poisList;
        POI ref;
        // The selection matches rows by ris_index with one bound argument, filled below with the
        // fetched POI's index.
        StringBuilder where;

        where = new StringBuilder();
        where.append("ris_index");
        where.append(" = ");
        where.append(" ? ");

        try {
            poisList = getService().poi(postReference).getPOIs();

            // Zero results and several results both throw, and this SpiceException is not caught
            // below, so it reaches the caller unchanged.
            if (poisList.size() != 1) {
                throw new SpiceException("poi_detail_deleted");
            }

            ref = poisList.get(0);
            String risIndex = ref.getRisIndex();
            String[] whereArgs = {risIndex};
            // This is an update, not an insert, so a POI with no stored row leaves the table
            // unchanged.
            context.getContentResolver().update(BinnenvaartContentProvider.POIContract.CONTENT_URI, ref.toContentValues(),
                    where.toString(), whereArgs);

        } catch (RetrofitError error) {
            Log.e(TAG, error.getMessage());
            // Only connectivity failures count as no network; all other Retrofit errors are
            // reported with the poi_detail_cache message.
            if (error.isNetworkError()) {
                throw new NoNetworkException("error_no_network");
            } else {
                throw new NoPOIDataException("poi_detail_cache");
            }
        } catch (NullPointerException ex) {
            throw new NoPOIDataException("poi_detail_cache");
        }

        return ref;
    }

    /**
     * The unique key for this request - used to detect duplicate requests
     * @return the request key
     */
    public String getUniqueKey() {
        return "poi_";
    }
}
