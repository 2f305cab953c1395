/*
 * Shows a full-screen, swipeable gallery of the image locations passed in the "data" string-list
 * extra, with one page per entry loaded by Picasso; tapping any image closes the gallery.
 */
package com.misavex.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LargerImageActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * Read in onCreate before the adapter is attached, because getCount and instantiateItem read
     * it directly.
     */
    private ArrayList<String> largers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_larger_image);
        largers = getIntent().getStringArrayListExtra("data");
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.xm_larger_image_viewpager);
        mViewPager.setAdapter(new mLargerAdapter());
    }

    public class mLargerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return largers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not recycled: each removed view is dropped, and a fresh ImageView is built
            // when that page comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(container.getContext());
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Picasso.with(LargerImageActivity.this).load(largers.get(position)).into(img);
            // One listener, the adapter itself, serves every page.
            img.setOnClickListener(this);
            return img;
        }

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
