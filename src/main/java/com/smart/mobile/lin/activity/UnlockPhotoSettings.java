/*
 * Lets the user set an image for each of nine keypad buttons. A click records the button's index
 * and a photo file name, then opens an image picker; the picker's result is turned into a system
 * crop request that writes into app storage at the size of the buttons. When the crop returns, the
 * file's path is stored under that button's PhotoKeys entry and the button is refreshed. Dialog 1
 * offers a wallpaper or gallery source, which goes through CropActivity or the system crop
 * instead. The index and file name are kept in the saved state, because the picker and crop
 * activities run between the click and the result.
 */
package com.smart.mobile.lin.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.ui.ShapeView;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.FilePathResolver;
import com.smart.mobile.lin.util.PhotoKeys;

import java.io.File;
import java.util.List;

public class UnlockPhotoSettings extends PreferenceActivity
  implements View.OnClickListener
{
  /**
   * Index 0 to 8 of the button being changed; it selects both the PhotoKeys.KEYS entry and the
   * pinButtonIds entry when the crop returns, so it must stay set from the click until the result.
   */
  private int selectedIndex;
  /**
   * File name for the pending photo; the crop writes to its app file path, and case 8 stores that
   * same path.
   */
  private String photoPath;
  /**
   * Crop output size; 0 means not yet measured, and it is filled from button 0's laid-out size
   * when the first result arrives, so every button's crop uses button 0's size.
   */
  private int cropWidth;
  private int cropHeight;
  /**
   * The nine keypad buttons in index order, indexed by the same selectedIndex as PhotoKeys.KEYS.
   */
  private final int[] pinButtonIds = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8 };
  /**
   * Whether gallery picks under request code 1 go to the system crop; set in onCreate.
   */
  private boolean cropPhoto = false;

  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.pin_btn0:
      this.selectedIndex = 0;
      break;
    case R.id.pin_btn1:
      this.selectedIndex = 1;
      break;
    case R.id.pin_btn2:
      this.selectedIndex = 2;
      break;
    case R.id.pin_btn3:
      this.selectedIndex = 3;
      break;
    case R.id.pin_btn4:
      this.selectedIndex = 4;
      break;
    case R.id.pin_btn5:
      this.selectedIndex = 5;
      break;
    case R.id.pin_btn6:
      this.selectedIndex = 6;
      break;
    case R.id.pin_btn7:
      this.selectedIndex = 7;
      break;
    case R.id.pin_btn8:
      this.selectedIndex = 8;
    }
    // An id outside the nine leaves selectedIndex at its previous value. The index as text names
    // the photo file, so button 3 gives getKeypadPhotoFileName("3").
    String selectedName = selectedIndex + "";
    this.photoPath = AppUtils.getKeypadPhotoFileName(selectedName);
    try
    {
      Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      pickIntent.setType("image/*");
      // API 24 and later use code 6, which hands the content Uri to the crop; older versions use
      // 7, which looks up a file path first.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        startActivityForResult(pickIntent, 6);
      else
        startActivityForResult(pickIntent, 7);
    }
    catch (Exception pickException)
    {
      // If starting the pick fails, it falls back to ACTION_GET_CONTENT under code 5; a failure
      // there is only logged.
      try
      {
        pickException.printStackTrace();
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.setType("image/*");
        startActivityForResult(contentIntent, 5);
      }
      catch (Exception contentException)
      {
        contentException.printStackTrace();
      }
    }
  }

  /**
   * Routes results by request code: 5, 6 and 7 are picks that start a crop under code 8, 8 is the
   * finished crop, and 1 and 3 come from the source choice. Any other code returns without action.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored.
    if (resultCode != RESULT_OK) {
      return;
    }
    if ((requestCode != 1) && (requestCode != 3))
    {
      if (data == null) {
        return;
      }
      if (cropWidth == 0)
      {
        ImageView imageView = (ImageView)findViewById(R.id.pin_btn0);
        cropWidth = imageView.getWidth();
        cropHeight = imageView.getHeight();
      }
      switch (requestCode)
      {
      default:
        return;
      case 5:
        // Code 5 turns the picked Uri into a file path; when that gives null, nothing further
        // happens.
        String path = FilePathResolver.getPath(this, data.getData());
        if (path != null)
          try
          {
            startActivityForResult(buildCropIntent(path, this.photoPath), 8);
          }
          catch (Exception cropException)
          {
            cropException.printStackTrace();
          }
        return;
      case 6:
        if (data.getData() != null)
          try
          {
            Uri uri = data.getData();
            // Crops straight from the content Uri, writing to the app file named by photoPath.
            String outputPath = AppUtils.getAppFilePath(this, this.photoPath);
            Uri outputUri = Uri.fromFile(new File(outputPath));
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            AppUtils.putCropExtras(cropIntent, outputUri, this.cropWidth, this.cropHeight);
            startActivityForResult(cropIntent, 8);
          }
          catch (Exception cropException)
          {
            cropException.printStackTrace();
          }
        return;
      case 7:
        if (data.getData() != null)
          try
          {
            Uri uri = data.getData();
            String[] projection = { MediaStore.MediaColumns.DATA };
            String sourcePath;
            // Reads the data column to get a file path for the picked image, which the crop
            // intent needs; the cursor is closed even when a read throws.
            try (Cursor cursor = new CursorLoader(this, uri, projection, null, null, null).loadInBackground())
            {
              int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
              cursor.moveToFirst();
              sourcePath = cursor.getString(columnIndex);
            }
            startActivityForResult(buildCropIntent(sourcePath, this.photoPath), 8);
          }
          catch (Exception cropException)
          {
            cropException.printStackTrace();
          }
        return;
      // The crop has written the file, so its path is stored under the selected button's key and
      // refresh is called on that button.
      case 8:
        try
        {
          String outputPath = AppUtils.getAppFilePath(this, this.photoPath);
          PrefsHelper.putString(this, PhotoKeys.KEYS[this.selectedIndex], outputPath);
          ShapeView shapeView = (ShapeView)findViewById(this.pinButtonIds[this.selectedIndex]);
          shapeView.refresh();
        }
        catch (Exception saveException)
        {
          saveException.printStackTrace();
        }
        return;
      }
    }
    else if (data != null)
    {
      if (cropWidth == 0)
      {
        ImageView imageView = (ImageView)findViewById(R.id.pin_btn0);
        cropWidth = imageView.getWidth();
        cropHeight = imageView.getHeight();
      }
      Intent nextIntent;
      // Code 1 is a gallery pick. With cropPhoto set it goes to the system crop under code 4,
      // using getGalleryFileName when no file name was chosen yet, and a null source path ends
      // here. Without cropPhoto the Uri goes to CropActivity.
      if (requestCode == 1)
      {
        if (this.cropPhoto)
        {
          String sourcePath = FilePathResolver.getPath(this, data.getData());
          if (sourcePath != null)
          {
            if (this.photoPath == null) {
              this.photoPath = AppUtils.getGalleryFileName();
            }
            Intent cropIntent = buildCropIntent(sourcePath, this.photoPath);
            startActivityForResult(cropIntent, 4);
            return;
          }
          return;
        }
        nextIntent = new Intent(this, CropActivity.class);
        nextIntent.setData(data.getData());
      }
      else
      {
        // Code 3 is the wallpaper choice; its extra_wallpaper int is forwarded to CropActivity
        // when present.
        nextIntent = new Intent(this, CropActivity.class);
        if (data.hasExtra("extra_wallpaper"))
          nextIntent.putExtra("extra_wallpaper", data.getIntExtra("extra_wallpaper", 0));
      }
      // Both CropActivity paths pass the measured size and the photo name, and wait under code 2.
      nextIntent.putExtra("extra_width", this.cropWidth);
      nextIntent.putExtra("extra_height", this.cropHeight);
      nextIntent.putExtra("extra_photo_path", this.photoPath);
      startActivityForResult(nextIntent, 2);
    }
  }

  /**
   * Managed dialog 1 offers wallpaper (index 0, preselected) or gallery; tapping an item dismisses
   * the dialog and starts the matching activity.
   */
  @Deprecated
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 1:
      dialog = new AlertDialog.Builder(this)
              .setTitle(R.string.pref_set_photo_keypad)
              .setSingleChoiceItems(new String[]{getString(R.string.wallpaper), getString(R.string.gallery)}, 0, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                  if (which == 0) {
                    Intent intent = new Intent(UnlockPhotoSettings.this, Wallpaper.class);
                    intent.putExtra("extra_wallpaper", true);
                    UnlockPhotoSettings.this.startActivityForResult(intent, 3);
                    dialogInterface.dismiss();
                  } else {
                    // The outer catch logs a failure of dismiss or of the GET_CONTENT fallback, so
                    // the choice never throws out of the listener.
                    try {
                      dialogInterface.dismiss();
                      try {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setType("image/*");
                        // The same codes as onClick: API 24+ lands in case 6 (content Uri) and
                        // older versions land in case 7 (path lookup).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                          UnlockPhotoSettings.this.startActivityForResult(pickIntent, 6);
                        else
                          UnlockPhotoSettings.this.startActivityForResult(pickIntent, 7);
                      } catch (Exception exception) {
                        exception.printStackTrace();
                        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        contentIntent.setType("image/*");
                        UnlockPhotoSettings.this.startActivityForResult(contentIntent, 5);
                      }
                    } catch (Exception exception) {
                      exception.printStackTrace();
                    }
                  }
                }
              }).create();
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_settings);
    // The key and file being picked survive a recreation while the picker is open.
    if (savedInstanceState != null)
    {
      selectedIndex = savedInstanceState.getInt("selectedIndex");
      photoPath = savedInstanceState.getString("photoPath");
    }
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    AppUtils.isPhotoNumberShown(this);
    // Every keypad button is made interactive and routed to onClick.
    for (int pinButtonId : pinButtonIds)
    {
      ShapeView settingsPic = (ShapeView)findViewById(pinButtonId);
      settingsPic.setInteractive(true);
      ShapeView.initStatics();
      settingsPic.setOnClickListener(this);
    }
    // Because of the short-circuit, cropPhoto stays false whenever isOutsideRegion is false; when
    // it is true and key_crop_photo is already true, cropPhoto reads true and the query is
    // skipped.
    if ((AppUtils.isOutsideRegion(this)) && (!(cropPhoto = PrefsHelper.getBoolean(this, "key_crop_photo", false))))
    {
      // remember once that a system crop activity is available
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setType("image/*");
      List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
      if ((list != null) && (list.size() > 0))
      {
        cropPhoto = true;
        PrefsHelper.putBoolean(this, "key_crop_photo", true);
      }
    }
  }

  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home:
      AppUtils.launchActivity(this, PhotoKeypadSettings.class, true);
    }
    return super.onMenuItemSelected(featureId, item);
  }

  /**
   * Builds a system crop request from a file path, with output to the app file for photoName and
   * size from cropWidth and cropHeight, which must be measured first as onActivityResult does.
   */
  private Intent buildCropIntent(String sourcePath, String photoName)
  {
    String outputPath = AppUtils.getAppFilePath(this, photoName);
    Uri uri = Uri.fromFile(new File(outputPath));
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "image/*");
    AppUtils.putCropExtras(intent, uri, cropWidth, cropHeight);
    return intent;
  }

  /**
   * Back opens PhotoKeypadSettings instead of the default back handling.
   */
  public void onBackPressed()
  {
    AppUtils.launchActivity(this, PhotoKeypadSettings.class, true);
  }

  /**
   * Saves the pending index and file name, so a result arriving after recreation still updates the
   * right button and file.
   */
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("selectedIndex", selectedIndex);
    outState.putString("photoPath", photoPath);
  }
}
