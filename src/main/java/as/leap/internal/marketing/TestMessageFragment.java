/*
 * Test screen that lists one row for each campaign creative stored in the local database. onCreate
 * reads every campaign row through CampaignDao, parses its metaData JSON into a Campaign, and
 * builds a MarketingMessage for each of its creatives. Each message uses the tablet or phone
 * assets that suit the current device. Tapping a row hands that message to TestUtils for display
 * and shows a toast.
 */
package as.leap.internal.marketing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.leap.LASConfig;
import as.leap.MarketingMessage;
import as.leap.TestUtils;
import as.leap.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestMessageFragment extends ListFragment {

    private MessageAdapter messageAdapter;
    private CampaignDao campaignDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketingDbHelper dbHelper = new MarketingDbHelper(getActivity());
        campaignDao = new CampaignDao(getActivity(), dbHelper);
        List<CampaignEntity> list = campaignDao.findAll();
        List<MarketingMessage> insts = new ArrayList<MarketingMessage>();
        Campaign campaign;
        TestUtils.getTestCampaignId();
        // A campaign whose metaData fails to parse, or that has no creative list, adds no rows.
        for (CampaignEntity campaignEntity : list) {
            campaign = parseCampaign(campaignEntity);
            if (campaign != null && campaign.getCreativeList() != null) {
                for (Creative creative : campaign.getCreativeList()) {
                    // For a campaign with three creatives, metaData is parsed four times: once for
                    // the check above and once for each message.
                    insts.add(buildMessage(parseCampaign(campaignEntity), creative));
                }

            }
        }
        messageAdapter = new MessageAdapter(getActivity(), insts);
        setListAdapter(messageAdapter);
    }

    /**
     * Returns null when metaData is not valid JSON, and the caller skips that campaign.
     */
    private Campaign parseCampaign(CampaignEntity entity) {
        try {
            JSONObject object = new JSONObject(entity.getMetaData());
            return Campaign.fromJSON(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // position indexes the adapter's list, which holds the messages in the order onCreate
        // built them.
        MarketingMessage message = messageAdapter.getItem(position);
        TestUtils.displayMarketingMessage(message);
        Toast.makeText(getActivity(), "downloading " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the target creative on the given Campaign object, so each message must be built from
     * its own Campaign instance.
     */
    private MarketingMessage buildMessage(Campaign campaign, Creative creative) {
        MarketingMessage message = new MarketingMessage();
        campaign.setTargetCreative(creative);
        message.setFromCampaign(campaign);
        message.setCampaignId(campaign.getObjectId());
        message.setLocation(creative.getPosition());
        // Tablet devices get the creative's tablet URL and size, and every other device gets the
        // phone ones. The check uses the application context from LASConfig, not this fragment's
        // activity.
        if (DeviceInfo.isTabletDevice(LASConfig.getApplicationContext())) {
            message.setUrl(creative.getTabletUrl());
            message.setWidth(creative.getTabletWidth());
            message.setHeight(creative.getTabletHeight());
        } else {
            message.setUrl(creative.getPhoneUrl());
            message.setWidth(creative.getPhoneWidth());
            message.setHeight(creative.getPhoneHeight());
        }
        return message;
    }


    /**
     * Adapter over the built messages. The zero layout and text-view ids are never used, because
     * the overridden getView inflates its own rows.
     */
    class MessageAdapter extends ArrayAdapter<MarketingMessage> {

        public MessageAdapter(Context context, List<MarketingMessage> objects) {
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = TestMessageFragment.this.getActivity();
            View v;
            LayoutInflater inflater = activity.getLayoutInflater();
            // Each call inflates a fresh platform simple_list_item_1 row and writes the message's
            // toString into its text1 view.
            v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView text = (TextView) v.findViewById(android.R.id.text1);
            MarketingMessage instance = getItem(position);
            text.setText(instance.toString());
            return v;
        }
    }
}
