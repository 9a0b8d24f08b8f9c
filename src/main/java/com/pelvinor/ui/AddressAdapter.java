/*
 * Binds a list of Address objects to address_item rows, reusing recycled row views through a
 * ViewHolder stored in each view's tag. Each row shows name, phone and full address, a "[默认地址]"
 * label and status icon for the default address, and either an edit or a delete button picked by
 * the item's status. Button clicks go back to the hosting ShopAddressActivity, so the adapter must
 * be built with that activity as its context.
 */
package com.pelvinor.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.bean.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter{

	private List<Address> list;
	private String mBackUrl = "";
	private Context context;
	public static final String BACK_URL = "_back_url";
	
	
	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		public TextView name;
		public TextView phone;
		public TextView detailAddress;
		public TextView phone1;
		public ImageView addressEdit;
		public ImageView addressDel;
		public ImageView addressStatus; 
		public RelativeLayout person_layout;
	}
	
	
	public AddressAdapter(Context context, List<Address> list) {
		this.context = context;
		this.list = list;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so callers cannot fetch a row's Address or
		// id through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in; otherwise the saved
		// holder is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.detailAddress = (TextView) convertView.findViewById(R.id.detailAddress);
			holder.phone1 = (TextView) convertView.findViewById(R.id.phone1);
			holder.addressEdit = (ImageView) convertView.findViewById(R.id.addressEdit);
			holder.addressDel = (ImageView) convertView.findViewById(R.id.addressDel);
			holder.addressStatus = (ImageView) convertView.findViewById(R.id.select_status);
			holder.person_layout = (RelativeLayout) convertView.findViewById(R.id.person_layout);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Address item = list.get(position);
		holder.name.setText(item.getName());
		holder.phone.setText(item.getPhone());
		// The two address parts are joined with no separator.
		holder.detailAddress.setText(item.getAddress()+item.getMaddress());
		// getDefaults must not be null; only the string "1" marks the default address, and any
		// other value hides both the label and the icon.
		if(item.getDefaults().equals("1")){
			Spanned temp=Html.fromHtml("<font color=\"#FF6D7D\">" + "[默认地址]" + "</font>");
			holder.phone1.setText(temp);
			holder.phone1.setVisibility(View.VISIBLE);
			holder.addressStatus.setVisibility(View.VISIBLE);
		}else {
			holder.addressStatus.setVisibility(View.INVISIBLE);
			holder.phone1.setVisibility(View.INVISIBLE);
		}
		
		// Status 1 shows only the edit button; any other status shows only the delete button.
		if(list.get(position).getStatus()==1){
			holder.addressEdit.setVisibility(View.VISIBLE);
			holder.addressDel.setVisibility(View.GONE);
		}else{
			holder.addressEdit.setVisibility(View.GONE);
			holder.addressDel.setVisibility(View.VISIBLE);
		}
		
		
		// Listeners are set again on each bind so a recycled row acts on its current item; the
		// click casts context to ShopAddressActivity and fails if it is another type.
		holder.addressEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShopAddressActivity)context).doAddressEdit(item);
			}
		});
		
		holder.addressDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShopAddressActivity)context).doAddressDel(item);
			}
		});
		
		return convertView;
	}
}
