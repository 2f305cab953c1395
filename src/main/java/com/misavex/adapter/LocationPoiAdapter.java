/*
 * Shows a list of map POI search results, one row per PoiItem, with the item's title as the name
 * and its snippet as the address. The constructor stores the list through setPoiItems and keeps a
 * LayoutInflater for the context. getView inflates a row only when no recycled row is offered,
 * caches the row's two TextViews in a POIViewHolder kept as the view tag, and then fills them from
 * the item at the position. Swapping the list through setPoiItems refreshes any attached list
 * view.
 */
package com.misavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.misavex.R;

import java.util.List;

@SuppressLint("InflateParams")
public class LocationPoiAdapter extends BaseAdapter {
	private List<PoiItem> poiItems;
	private LayoutInflater inflater;

	public LocationPoiAdapter(Context context, List<PoiItem> poiItems) {
		super();
		// Storing through the setter also calls notifyDataSetChanged, which is harmless here
		// because no observer can be registered yet.
		this.setPoiItems(poiItems);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is the size of the stored list, so the list must be non-null before the
		// adapter is attached.
		return getPoiItems().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POIViewHolder viewHolder;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			viewHolder = new POIViewHolder();
			convertView = inflater.inflate(
					R.layout.actvity_location_poi_lv_item, null);

			viewHolder.mPOIaddress = (TextView) convertView
					.findViewById(R.id.sevalo_poi_item_address);
			viewHolder.mPOIname = (TextView) convertView
					.findViewById(R.id.sevalo_poi_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (POIViewHolder) convertView.getTag();
		}

		// The snippet fills the address field, so the row shows whatever the search result put
		// there.
		viewHolder.mPOIaddress.setText(getPoiItems().get(position).getSnippet());
		viewHolder.mPOIname.setText(getPoiItems().get(position).getTitle());

		return convertView;
	}

	public List<PoiItem> getPoiItems() {
		return poiItems;
	}

	public void setPoiItems(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		this.notifyDataSetChanged();
	}

	class POIViewHolder {
		TextView mPOIaddress;
		TextView mPOIname;
	}

}
