/*
 * Shows images full screen in a pager, either one image or a list opened at a given index. Each
 * page inflates a zoomable PhotoView and loads its URL with Glide into a custom target. The target
 * shows a loading view and arms the long-click listener only once the image is ready. A long click
 * downloads the original into the picture cache if it is not already there, tries to decode a QR
 * code from it in the background, and then offers to save the image to the gallery or act on the
 * QR content. A tap on any image finishes the activity.
 */
package cn.ixvaren.edu.ytvc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.utils.FileMountBroadcaster;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.view.HackyViewPager;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;
import cn.ixvaren.edu.ytvc.model.Image;
import cn.ixvaren.edu.ytvc.task.EasyLocalTask;
import cn.ixvaren.java.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 浏览图片
 */
public class ImageBrowserActivity extends BaseActivity {

	/**
	 * Pages to show; replaced by a one-element list when the intent carries a single image.
	 */
	private List<Image> imageList;
	/**
	 * Current page. It starts from the intent extra (default 0) and onPageSelected keeps it in
	 * step.
	 */
	private int index;
	private Image image;
	
	private TextView tvNumIndicator;
	private TextView tvDesc;
	private TextView tvQrInfo;
	
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		
		private PhotoViewAttacher.OnViewTapListener imageTapListener = new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
			
		};
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page itself as its key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}
		

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(container.getContext(), R.layout.item_image_browser, null);
			PhotoView imageView = (PhotoView) view.findViewById(R.id.photo_view);
			// 缩放比例的最大值
			imageView.setMaxScale(6);
			View rlRoading = view.findViewById(R.id.rl_loading);
			Image image = imageList.get(position);
			imageView.setOnViewTapListener(imageTapListener);
			// URL and loading view are set before Glide starts, because onLoadStarted already uses
			// the loading view and onResourceReady tags the view with the URL.
			MyDrawableImageViewTarget target = new MyDrawableImageViewTarget(imageView);
			target.setImageUri(image.getUrl());
			target.setLoadingView(rlRoading);
			Log.e("LOAD_IMAGE", "IMAGE_URL=" + image.getUrl());
			Glide.with(ImageBrowserActivity.this)
					.load(image.getUrl())
					.error(R.drawable.default_image_browser_loading)
					.placeholder(R.drawable.default_image_browser_loading)
					.crossFade(300)
					.into(target);
			
			// The adapter adds the page to the container itself; destroyItem removes the same
			// view.
			container.addView(view);
			return view;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.activity_image_browser);
		
		Intent intent = getIntent();
		image = (Image) intent.getSerializableExtra("browsing_pic");
		index = intent.getIntExtra("browsing_pic_index", 0);
		imageList = (List<Image>) intent.getSerializableExtra("browsing_pic_list");
		
		// A single-image extra overrides any list extra.
		if (image != null) {
			imageList = new ArrayList<>();
			imageList.add(image);
		}
		
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		tvNumIndicator = (TextView) findViewById(R.id.tv_num_indicator);
		tvDesc = (TextView) findViewById(R.id.tv_dese);
		tvQrInfo =  (TextView) findViewById(R.id.tv_qr_info);
		tvQrInfo.setOnClickListener(this);
		int count = imageList.size();
		// The counter is filled only for more than one image; for example, index 2 of 5 shows
		// "3/5".
		if (count > 1) {
			tvNumIndicator.setText((index + 1) + "/" + count);
		}
		String desc = imageList.get(index).getAlts();
		if (!StringUtil.isEmpty(desc)) {
			tvDesc.setText(desc);
		}
		
		viewPager.setAdapter(pagerAdapter);
		// This is set before the listener is added, so onPageSelected does not fire for the first
		// page; that is why the counter and description are filled above.
		viewPager.setCurrentItem(index);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index = position;
				// count is the size captured in onCreate, so the list must not change while the
				// pager is shown.
				tvNumIndicator.setText((index + 1) + "/" + count);
				String desc = imageList.get(index).getAlts();
				if (!StringUtil.isEmpty(desc)) {
					tvDesc.setText(desc);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	

	/* ***********处理长按图片和二维码返回逻辑************/
	
	private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The URL comes from the tag set in onResourceReady. The cache file is named by the
			// URL's hashCode in the "original" folder, so an earlier download of the same URL is
			// reused.
			String imageUrl = (String) v.getTag(R.string.convertview_clicklistener_tag);
			File localImageFile = new File(StorageUtil.getChildDirOfPicCache("original") , imageUrl.hashCode() + "");
			doScanPic(!FileUtil.isFileExists(localImageFile) , imageUrl, localImageFile);
			// Returning false leaves the long click unconsumed.
			return false;
		}

	};
	
	
	private void doScanPic(final boolean needDownloadImage, final String imageUrl, final File localImageFile) {
		
		new EasyLocalTask<Void, Boolean>() {

			private String qrCode;
			
			@Override
			protected void onPreExecute() {
				getSimpleLoadingView().show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The download runs only when no cached file exists.
					if (needDownloadImage) {
						HttpUtil.downloadSync(new DownloadRequestForm(imageUrl, localImageFile), null);
					}
				} catch (Exception e) {
					// The partial file is removed so the next long click downloads again instead
					// of decoding a broken file.
					localImageFile.delete();
					return false;
				}
				try {
					// 识别图中的二维码，没有二维码时 qrCode 保持为 null
					Bitmap bm = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
					// The width serves as the row stride, so each pixel is copied in ARGB form;
					// RGBLuminanceSource turns these into grey levels for the binarizer.
					int[] pixels = new int[bm.getWidth() * bm.getHeight()];
					bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
					qrCode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
				} catch (Exception e) {
					App.Logger.e("ImageBrowserActivity", "NO_QR_CODE", e);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				getSimpleLoadingView().hide();
				if (!result) {
					App.Logger.t(ImageBrowserActivity.this, "获取图片信息失败");
					return;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ImageBrowserActivity.this);
					// Item 0 is always "save". Item 1 is appended only when a QR code was found,
					// which keeps the indexes in line with the switch cases below.
					String[] items = {getString(R.string.save_image_to_gallery)};
					if (qrCode != null) {
						items = Arrays.copyOf(items, items.length + 1);
						items[1] = getString(R.string.scanning_image_qr);
					}

					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								saveBrowsingImage(localImageFile.getAbsolutePath());
								break;
							case 1:
								handleQr(null, qrCode);
								break;
							}
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					// The task can finish after the page has closed, so the dialog is shown only
					// while the activity is still alive.
					if (!isFinishing()) dialog.show();
				}
			}		
		}.execute();
		
	}
	
	
	/**
	 * The MediaStore insert runs off the main thread. A non-null result is the saved file's path,
	 * which is passed to FileMountBroadcaster after the success toast.
	 */
	private void saveBrowsingImage(final String imgUrlPath) {
		new EasyLocalTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return doSaveBrowsingImage(imgUrlPath);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					AlertUtil.t(ImageBrowserActivity.this, R.string.save_image_succeeded);
					FileMountBroadcaster.broadcastFileMount(ImageBrowserActivity.this, result);
				} else {
					AlertUtil.t(ImageBrowserActivity.this, R.string.save_image_failed);
				}
			}
		}.execute();
	}
	
	
	/**
	 * Three cases: a URL that StringUtil accepts opens in WebActivity. Other text containing "://"
	 * goes to ACTION_VIEW for whatever app handles that scheme, with a toast if starting it
	 * throws. Anything else is shown in tvQrInfo, which a click hides again.
	 */
	private void handleQr(Bitmap bm, String qr) {
		if (StringUtil.isUrl(qr)) {
			// 当二维码内容为http网址时，在APP内打开
			Intent i = new Intent(this, WebActivity.class);
			i.putExtra("url", qr);
			startActivity(i);
		} else if (!StringUtil.isUrl(qr) && qr.contains("://")) {// 处理非http开头的网址和协议
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qr));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				App.Logger.t(this, R.string.not_install_the_app);
			}

		} else {
			// 其他格式的内容，直接显示在TextView里面
			tvQrInfo.setVisibility(View.VISIBLE);
			tvQrInfo.setText(qr);
		}
	}
	
	
	/**
	 * Copies the file into MediaStore, titled with the current time in milliseconds and with an
	 * empty description. It then queries the returned content URI for its "_data" column to get
	 * the stored path. It returns null when the query gives no cursor or the source file is not
	 * found.
	 */
	private String doSaveBrowsingImage(String imgUrlPath) {
        String filePath = null;
        Cursor cursor = null;
        try {
            String str = MediaStore.Images.Media.insertImage(getContentResolver(),
                    imgUrlPath, System.currentTimeMillis() + "", "");
            cursor = getContentResolver().query(Uri.parse(str), null, null, null, null);
            if (cursor == null) {
                return null;
            }
            // The query is expected to return exactly the inserted row, so only the first row is
            // read.
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex("_data"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
        	// The cursor is closed on every path, including the early null return.
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return filePath;
    }
	
	
	
	/* ****************事件监听*****************/
	
	
	// 激活长按的监听事件
	private class MyDrawableImageViewTarget extends GlideDrawableImageViewTarget {

		/**
		 * Must be set before the load starts, because each load callback changes its visibility.
		 */
		private View loadingView;
		private String imageUri;

		public MyDrawableImageViewTarget(ImageView view) {
			super(view);
		}
		

		public void setImageUri(String imageUri) {
			this.imageUri = imageUri;
		}


		public void setLoadingView(View loadingView) {
			this.loadingView = loadingView;
		}
		

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			super.onLoadFailed(e, errorDrawable);
			loadingView.setVisibility(View.GONE);
			// A failed load leaves no long click, so scanning is offered only for an image that
			// was actually shown.
			if (view != null) view.setOnLongClickListener(null);
		}

		@Override
		public void onLoadStarted(Drawable placeholder) {
			super.onLoadStarted(placeholder);
			loadingView.setVisibility(View.VISIBLE);
			// The listener is cleared while a load is under way, so a page being reloaded does not
			// keep a long click from its last image.
			if (view != null) view.setOnLongClickListener(null);
		}
		
		@Override
		public void onResourceReady(GlideDrawable resource,
				GlideAnimation<? super GlideDrawable> animation) {
			super.onResourceReady(resource, animation);
			loadingView.setVisibility(View.GONE);
			if (view != null) {
				// The tag is set before the listener is attached, because the listener reads this
				// tag to know which URL to fetch and scan.
				view.setTag(R.string.convertview_clicklistener_tag, imageUri);
				view.setOnLongClickListener(imageLongClickListener);
			}
		}


		
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_qr_info:
			// Tapping the QR text hides it until another scan fills it in.
			tvQrInfo.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

}
