/*
 * Lists in a grid every image the media store reports and lets the user toggle up to PublicWay.num
 * of them. The selection is kept as positions in dataList, in the order they were tapped. Done
 * copies those items into Bimp.tempSelectBitmap, which is also cleared on open, and then finishes.
 * Preview stacks downsampled copies in a full-screen scrolling dialog. The activity adds itself to
 * PublicWay.activityList on create and removes itself on destroy.
 */
package com.misavex.activity.person;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.utils.ToastUtils;
import com.misavex.utils.photo.Bimp;
import com.misavex.utils.photo.ImageBucket;
import com.misavex.utils.photo.ImageItem;
import com.misavex.utils.photo.PublicWay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：按文件夹读出手机里的图片，点击选择（最多PublicWay.num张），完成后放入Bimp.tempSelectBitmap
 */
public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private TextView noPicTv;
	private Button okBtn;
	private AlbumAdapter albumAdapter;
	/** 相册里的全部图片 */
	private List<ImageItem> dataList = new ArrayList<ImageItem>();
	/** 已选图片在dataList中的位置，按选择顺序 */
	private List<Integer> selectedList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		PublicWay.activityList.add(this);
		// 每次重新选择
		Bimp.tempSelectBitmap.clear();
		initView();
		// Fills dataList folder by folder. Folders come in the order their newest image was met,
		// and images stay newest-first within each folder. For example, images from folders A, B,
		// A, newest first, give A1, A2, B1.
		for (ImageBucket bucket : getImageBuckets()) {
			dataList.addAll(bucket.imageList);
		}
		// The adapter was attached in initView while dataList was still empty, so it has to be
		// told that the data changed.
		albumAdapter.notifyDataSetChanged();
		noPicTv.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.myGrid);
		noPicTv = (TextView) findViewById(R.id.myText);
		okBtn = (Button) findViewById(R.id.ok_button);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		okBtn.setOnClickListener(this);
		albumAdapter = new AlbumAdapter();
		gridView.setAdapter(albumAdapter);
		gridView.setOnItemClickListener(this);
		updateOkText();
	}

	/**
	 * 查询媒体库里的图片，按所在文件夹分组
	 */
	private List<ImageBucket> getImageBuckets() {
		// LinkedHashMap keeps folders in first-seen order, which follows the date-descending
		// query.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows without a file path are skipped, because there is no file to decode.
					if (path == null) {
						continue;
					}
					// getColumnIndex returns -1 for a column the cursor lacks. A missing or null
					// folder name puts the image in a folder with an empty name.
					String bucketName = bucketIndex >= 0 ? cursor.getString(bucketIndex) : null;
					if (bucketName == null) {
						bucketName = "";
					}
					ImageBucket bucket = buckets.get(bucketName);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketName, bucket);
					}
					ImageItem item = new ImageItem();
					item.setImageId(cursor.getString(idIndex));
					item.setImagePath(path);
					bucket.imageList.add(item);
					// count tallies the images of each folder alongside imageList.
					bucket.count++;
				}
			}
		} catch (Exception e) {
			// 没有读取权限等
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, and after an exception the folders gathered so
			// far are still returned.
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Boxing to Integer makes remove(Object) delete the value itself. With an int, remove(3)
		// would instead drop the fourth entry, not position 3.
		Integer index = position;
		if (selectedList.contains(index)) {
			selectedList.remove(index);
		} else {
			// The limit applies only to adding, so deselecting always works. For example, with num
			// 9 and nine images selected, tapping a tenth only shows the toast.
			if (selectedList.size() >= PublicWay.num) {
				ToastUtils.getInstance().makeText(this, "最多只能选择" + PublicWay.num + "张图片");
				return;
			}
			selectedList.add(index);
		}
		// Redraws the whole grid so the check marks follow selectedList.
		albumAdapter.notifyDataSetChanged();
		updateOkText();
	}

	private void updateOkText() {
		okBtn.setText("完成(" + selectedList.size() + "/" + PublicWay.num + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button: // 完成
			// An empty selection shows a toast and returns before super.onClick is reached.
			if (selectedList.isEmpty()) {
				ToastUtils.getInstance().makeText(this, "请选择图片");
				return;
			}
			// Cleared again so the result holds only this final selection, in the order the images
			// were tapped.
			Bimp.tempSelectBitmap.clear();
			for (Integer index : selectedList) {
				Bimp.tempSelectBitmap.add(dataList.get(index));
			}
			finish();
			break;
		case R.id.preview: // 预览
			if (selectedList.isEmpty()) {
				ToastUtils.getInstance().makeText(this, "请选择图片");
				return;
			}
			showPreview();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 预览已选的图片
	 */
	private void showPreview() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFF000000);
		for (Integer index : selectedList) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			// Preview images are decoded at an 800-pixel target, larger than the 200 used for grid
			// cells.
			imageView.setImageBitmap(decodeSampled(dataList.get(index).getImagePath(), 800));
			layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(scrollView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 按目标边长缩小解码，避免大图占满内存
	 */
	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions. If they cannot be read, they are -1, the loop
		// is skipped and the second decode runs at full size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides would still be at least size. For a 4000x3000
		// image and size 800, 2000x1500 passes and sample becomes 2. Then 1000x750 fails on
		// height, so the bitmap decodes at 2000x1500.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.plugin_camera_select_imageview,
						parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
			View chooseView = convertView.findViewById(R.id.choosedbt);
			// Each bind decodes the image file again at a 200-pixel target.
			imageView.setImageBitmap(decodeSampled(dataList.get(position).getImagePath(), 200));
			// contains(position) autoboxes the int, so it matches the Integer values stored in
			// selectedList.
			chooseView.setVisibility(selectedList.contains(position) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
