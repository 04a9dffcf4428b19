package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

public class Wallpaper extends Activity {
    /**
     * Entry i is the same drawable as imageUris[i], so one saved page index names the same
     * background in either array.
     */
    public static final Integer[] backgrounds = {R.drawable.bg0, R.drawable.bg1, R.drawable.bg2,
            R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7,
            R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11,
    };

    private Handler handler = new Handler();

    private boolean pickMode = false;

    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    String[] imageUris = {"drawable://" + R.drawable.bg0,
            "drawable://" + R.drawable.bg1,
            "drawable://" + R.drawable.bg2,
            "drawable://" + R.drawable.bg3,
            "drawable://" + R.drawable.bg4,
            "drawable://" + R.drawable.bg5,
            "drawable://" + R.drawable.bg6,
            "drawable://" + R.drawable.bg7,
            "drawable://" + R.drawable.bg8,
            "drawable://" + R.drawable.bg9,
            "drawable://" + R.drawable.bg10,
            "drawable://" + R.drawable.bg11,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fr_image_pager);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageLoader = ImageLoader.getInstance();
        // Sets up the process-wide loader singleton; onDestroy destroys it, so each new instance
        // of this activity sets it up again.
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .build());
        // A missing or failed image falls back to bg0. RGB_565 uses 2 bytes per pixel instead of
        // 4, so a 1080x1920 page takes about 4 MB rather than 8 MB. Pages fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg0)
                .showImageOnFail(R.drawable.bg0)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        final ViewPager myPager = (ViewPager) findViewById(R.id.mypager);
        myPager.setAdapter(new WallpaperAdapter());
        // Defaults to page 0 when nothing has been saved yet.
        myPager.setCurrentItem(PrefsHelper.getInt(this,
                "key_wallpaper", 0));
        Intent intent = getIntent();
        // Only the presence of the extra matters here; its value is never read.
        if (intent != null && intent.hasExtra("extra_wallpaper"))
            pickMode = true;
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page index, 0 to 11, is what gets returned or stored, not a resource id.
                final int image = myPager.getCurrentItem();
                if (pickMode) {
                    Intent result = new Intent();
                    result.putExtra("extra_wallpaper", image);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    SharedPreferences.Editor editor = PrefsHelper.getPrefs(Wallpaper.this)
                            .edit();
                    editor.putInt("key_wallpaper", image);
                    editor.putString("key_gallery", "");
                    // commit writes synchronously, so the new index is stored before MainActivity
                    // is launched.
                    editor.commit();
                    AppUtils.launchActivity(Wallpaper.this, MainActivity.class, true);
                }
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees cached bitmaps and stops pending loads before the singleton is destroyed.
        imageLoader.clearMemoryCache();
        imageLoader.stop();
        imageLoader.destroy();

    }
    /**
     * Inflates a fresh page for each position the pager asks for and removes it when the pager
     * discards it; the page view itself is the key object.
     */
    final class WallpaperAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        WallpaperAdapter() {
            inflater = LayoutInflater.from(Wallpaper.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUris.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // attachToRoot is false so the layout parameters come from the container without
            // adding the view; it is added explicitly below.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // getInstance returns the same singleton that onCreate configured, so imageOptions and
            // the fallback images apply here.
            ImageLoader.getInstance().displayImage(imageUris[position], imageView, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Turns the failure type into short toast text, then hides the spinner as
                    // success does.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(Wallpaper.this, message, Toast.LENGTH_SHORT).show();
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loading.setVisibility(View.GONE);
                }
            });

            // The returned layout is the key object the pager later passes to isViewFromObject and
            // destroyItem.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState accepts nothing back, so pages are
            // rebuilt from the URIs.
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
