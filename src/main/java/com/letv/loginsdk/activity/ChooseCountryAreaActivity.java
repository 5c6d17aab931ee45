/*
 * Lets the user pick a country area from a list fetched from the server and returns the pick to
 * the caller. The list view is built in code and stays empty until the asynchronous country
 * request answers. Each row shows the name and the area code without leading zeros. Tapping a row
 * returns that row's flag image and raw area id under result code 8192, then closes the screen.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.bean.CountryAreaBeanList;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/** Lists the countries from the server; a pick returns result 8192 with IMAGEDATA and COUNTRYCODE. */
public class ChooseCountryAreaActivity extends Activity {

    /**
     * Request code 0 is used, so the caller tells this pick apart from its other screens by result
     * code 8192 in onActivityResult.
     */
    public static void lunch(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ChooseCountryAreaActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_country_area);
        // final so the response callback can set the adapter on this same view later.
        final ListView list = new ListView(this);
        setContentView(list);
        GetResponseTask.getGetResponseTaskInstance().getCountryAreaTask(new SimpleResponse<CountryAreaBeanList>() {
            @Override
            public void onNetworkResponse(VolleyRequest<CountryAreaBeanList> request, final CountryAreaBeanList result,
                                          DataHull hull, VolleyResponse.NetworkResponseState state) {
                // On a failed request or a null body the list stays empty and the screen stays
                // open, showing only a toast.
                if (state != VolleyResponse.NetworkResponseState.SUCCESS || result == null) {
                    UITools.showToast(ChooseCountryAreaActivity.this, R.string.net_no);
                    return;
                }
                List<String> names = new ArrayList<String>();
                for (CountryAreaBeanList.CountryAreaBean c : result.list) {
                    // Only leading zeros are stripped for display, so an id "0086" shows as "
                    // +86" after the name; an id with no leading zeros shows unchanged.
                    names.add(c.getCountryAreaName() + "  +" + c.getCountryAreaId().replaceFirst("^0+", ""));
                }
                list.setAdapter(new ArrayAdapter<String>(ChooseCountryAreaActivity.this, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows were added in the same order as result.list, one per bean, so the
                        // clicked position indexes the matching bean directly.
                        CountryAreaBeanList.CountryAreaBean c = result.list.get(position);
                        Intent data = new Intent();
                        data.putExtra("IMAGEDATA", c.getCountryAreaImage());
                        // The returned code is the raw id, leading zeros kept, unlike the text
                        // shown in the row.
                        data.putExtra("COUNTRYCODE", c.getCountryAreaId());
                        setResult(8192, data);
                        finish();
                    }
                });
            }
        });
    }
}
