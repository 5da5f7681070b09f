/*
 * Shows a swipeable, full-screen gallery of image URLs passed in the launch intent, starting at a
 * given index, with a "position/total" counter. A tap on an image closes the screen. A long press
 * offers to save the current image. If the file already exists at the download path for that URL,
 * it is only registered with the device gallery; otherwise it is downloaded first. currentUrl, set
 * by the adapter's page-change callback, is what the save path uses.
 */
package com.minonix.pudding.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.dialog.SavePicDialog;
import com.minonix.pudding.task.DownloadImageTask;
import com.minonix.pudding.task.OnTaskExecuteListener;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.TaskUtils;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.gallerywidget.BasePagerAdapter;
import com.minonix.pudding.view.gallerywidget.GalleryViewPager;
import com.minonix.pudding.view.gallerywidget.UrlPagerAdapter;
import com.minonix.pudding.view.touchview.TouchImageView;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
	private ArrayList<String> urls;
	private int currentItem;
	private TextView indexView;
	/**
	 * Set only by onItemChange, so it stays null until the adapter reports a page.
	 */
	private String currentUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.act_gallery);
			urls = (ArrayList<String>)getIntent().getSerializableExtra("EXTRA_URLS");
			currentItem = getIntent().getIntExtra("EXTRA_CURRENT_ITEM", 0);
			// With no URLs there is nothing to page through; the return skips the rest of setup
			// after finish.
			if(urls == null || urls.isEmpty()){
				finish();
				return;
			}
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			indexView = (TextView)findViewById(R.id.show_item);
			UrlPagerAdapter adapter = new UrlPagerAdapter(this, urls);
			adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int position) {
					currentUrl = urls.get(position);
					// The counter is 1-based: position 0 of 5 URLs shows "1/5".
					indexView.setText((position + 1) + "/" + urls.size());
				}
			});
			GalleryViewPager viewPager = (GalleryViewPager) findViewById(R.id.viewer);
			// Keeps two pages on each side of the visible one loaded, so nearby images are ready
			// when swiping.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(adapter);
			// Comes after setAdapter, since the pager has no pages to select before then; the
			// starting index comes from EXTRA_CURRENT_ITEM, which defaults to 0.
			viewPager.setCurrentItem(currentItem);
			adapter.setOnTapClickListener(new TouchImageView.OnTapClickListener() {
				@Override
				public void onTapClick() {
					finish();
				}
			});
			adapter.setOnTapLongClickListener(new TouchImageView.OnTapLongClickListener() {
				@Override
				public void onTapLongClick(View view) {
					showSaveDialog();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}


	private void showSaveDialog(){
		try{
			SavePicDialog savePicDialog = new SavePicDialog(this);
			savePicDialog.setCancel(null);
			savePicDialog.setSavePic(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toaster.show("save picture:"+currentUrl);
					// Saves whichever URL was current when the dialog button was pressed.
					savePicture(currentUrl);
				}
			});
			savePicDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}

	}

	/**
	 * FileUtil derives the file path from the URL, so saving the same URL again skips the
	 * download. The success toast appears only when Util.updateGallery returns true; a failed
	 * download shows the failure toast. Exceptions are reported to Umeng analytics.
	 */
	private void savePicture(final String url){
		try{
			final String filePath = FileUtil.getDownloadImageFile(url);
			if(FileUtil.fileExists(filePath)){
				if (Util.updateGallery(filePath, getApplicationContext())) {
					Toaster.show(R.string.save_pic_success);
				}
			}else{
				TaskUtils.execute(new DownloadImageTask(getApplicationContext(), new OnTaskExecuteListener() {
					@Override
					public void onSucceed(Object result) {
						if (Util.updateGallery(filePath, getApplicationContext())) {
							Toaster.show(R.string.save_pic_success);
						}
					}

					@Override
					public void onFailed(Throwable e) {
						super.onFailed(e);
						Toaster.show(R.string.save_pic_failed);
					}
				}), new String[]{url, filePath});
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
			e.printStackTrace();
		}
	}
}
