/*
 * Shows the saved addresses so the user can pick one, and returns the picked one to the screen
 * that opened the list. The row highlight comes from the selected id held by the hosting list
 * screen, or from each address's default flag when no id is set. Tapping a row puts that address
 * in the result, records its id on the host and closes the host. The edit button opens the address
 * editor instead.
 */
package com.ralreren.albatross.adapter.mall.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.mall.address.AddressListActivity;
import com.ralreren.albatross.entity.mall.address.AddressEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.StringUtil;

public class AddressListAdapter extends BaseQuickAdapter {

    private Context context;

    /**
     * The list starts without data. The context must be the address list screen, because binding
     * and clicks cast it to that type.
     */
    public AddressListAdapter(Context context) {
        super(R.layout.address_list_item, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindAddress(baseViewHolder, (AddressEntity) o);
    }


    protected void bindAddress(BaseViewHolder holder, final AddressEntity address) {

        // Read on every bind, so each row reflects the host's current selection.
        final String id = ((AddressListActivity) context).getSelectedId();
        final LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.address_layout);
        final ImageView imageView = (ImageView) holder.getView(R.id.address_default);
        View coverView = holder.getView(R.id.cover_view);

        // A chosen id overrides the default flag: only the row whose id matches gets the check
        // mark and selected state, even when another address is the default.
        if (StringUtil.isNotEmpty(id)) {
            if (id.equals(address.getId())) {
                imageView.setVisibility(View.VISIBLE);
                linearLayout.setSelected(true);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                linearLayout.setSelected(false);
            }
        } else {

            imageView.setVisibility(address.getIsDefault() ? View.VISIBLE : View.INVISIBLE);
            linearLayout.setSelected(address.getIsDefault() ? true : false);
        }
        holder.setText(R.id.address_username, address.getFullName());
        holder.setText(R.id.address_phone_number, address.getContactMobile());

        // The parts are joined with no separator, so country, province, city, district and detail
        // run together as one string.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(address.getCountry())
                .append(address.getProvince())
                .append(address.getCity())
                .append(address.getDistrict())
                .append(address.getDetailAddress());
        holder.setText(R.id.address_detail, stringBuffer);

        holder.setOnClickListener(R.id.address_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.goToEditAddress(context, address);
            }
        });
        holder.setOnClickListener(R.id.address_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The address goes back under the key data with RESULT_OK before finish, so the
                // caller reads it in its result callback.
                intent.putExtra("data", address);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((AddressListActivity) context).setSelectedId(address.getId());
                ((Activity) context).finish();
            }
        });

    }
}
