/*
 * Shows one full-screen guide image: the constructor stores a drawable resource id, setView names
 * the layout, and initView puts that image into its iv_bg view.
 */
package com.misavex.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.misavex.R;
import com.misavex.base.BaseFragment;

/*******************************
 * 作用：引导页图片fragment
 ********************************/
@SuppressLint("ValidFragment")
public class GuideFragment extends BaseFragment implements View.OnClickListener {
	private ImageView imageView;
	private int img;

	public GuideFragment(int img) {
        this.img=img;
     }

	@Override
	protected int setView( ) {
		return R.layout.fragment_guide;
	}

	@Override
	protected void initView() {
		imageView = (ImageView) $(R.id.iv_bg);
		imageView.setImageResource(img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:

			break;

		default:
			break;
		}

	}

}
