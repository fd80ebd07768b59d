/*
 * Shows one banner image sized to its ImageView, choosing the source by the "index" argument. A
 * negative index loads a bundled resource looked up by the "Image" string. An index within
 * clsGlobal.listBanner loads a file path and may make the image open a web view. Decoding waits
 * for the first global layout so the view's width and height are known, and the listener removes
 * itself after that one pass.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class frg_banner1_v4 extends Fragment {

	Bitmap bmp;
	ImageView img;
	int Index;
	Bundle b;
    String UrlTarget = "";

	@Override
	public void onDestroyView(){
		if(img.getDrawable() != null){
			img.getDrawable().setCallback(null);
			};
		// The bitmap is recycled and the field cleared on teardown, after the drawable's callback
		// has been detached.
		if(bmp != null) bmp.recycle();
		bmp = null;
		super.onDestroyView();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		final View Parent = clsGlobal.Inflate(R.layout.frg_banner1_v4, container, false);
		
		b = (Bundle) getArguments();
		Index = b.getInt("index");
		
		img = (ImageView)Parent.findViewById(R.id.banner_img_banner);

		img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int width = img.getWidth();
				int height = img.getHeight();
				
				if(Index < 0){
					bmp = clsGlobal.decodeSampledBitmapFromResource(clsGlobal.actMain.getResources(),
										clsGlobal.mapImage.get(b.getString("Image")), width, height);
					img.setImageBitmap(bmp);//memang kda thread, tapi width dan height sudah ditentukan
				}
				if(Index >= 0 && Index < clsGlobal.listBanner.size()){
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					// A bounds-only decode reads the file's dimensions so calculateInSampleSize
					// can pick a scale for the view's width and height before the real decode.
					BitmapFactory.decodeFile(clsGlobal.listBanner.get(Index).split("'_'/")[0], opt);
					opt.inSampleSize = clsGlobal.calculateInSampleSize(opt, width, height);
					opt.inJustDecodeBounds = false;
					
                    // Each listBanner entry is a file path, optionally followed by "'_'/" and a
                    // target URL; s[0] is the path and s[1] the URL.
                    String[] s = clsGlobal.listBanner.get(Index).split("'_'/");
					bmp = BitmapFactory.decodeFile(s[0], opt);

					img.setImageBitmap(bmp);

                    // A click handler is set only when a non-empty URL follows the separator;
                    // otherwise tapping the banner does nothing.
                    if(s.length > 1) {
                        if(!s[1].equals("")){
                            UrlTarget = s[1];
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clsMyFragment f = new frg_web_view();
                                    f.bunArgs.putString("Url", UrlTarget);
                                    clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                                }
                            });
                        }
                    }
				}
				
				// removeOnGlobalLayoutListener exists from API 16 on, and older versions use the
				// older method name.
				if (Build.VERSION.SDK_INT >= 16) {
					img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}

		});

		
		return Parent;
	}
}
