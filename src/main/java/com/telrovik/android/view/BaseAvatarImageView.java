/*
 * Shows an avatar inside a clickable layout, and tapping it opens a dialog to pick a local image
 * or take a photo, each behind a runtime permission request. Activity results do not arrive here
 * directly: the host must post them as IntentResultEvent on the default EventBus, and this view
 * receives them only while attached to a window. imageOnActivityResult routes gallery, document
 * and camera results to cropImage, which starts a square crop into the external cache folder.
 * handleCropResult then shows the crop and posts its file path as a StringEvent. The context must
 * be an Activity, since every launch casts it.
 */
package com.telrovik.android.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.bean.UploadImageBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.event.IntentResultEvent;
import com.telrovik.android.event.StringEvent;
import com.telrovik.android.utils.LogUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

public class BaseAvatarImageView extends LinearLayout {
  protected static final int  MODE_NONE          = 0;
  protected static final int  MODE_ONE           = 1;
  private static final int    MODE_TWO           = 2;

  /**
   * Request codes passed to startActivityForResult and compared in imageOnActivityResult once the
   * result comes back as an IntentResultEvent.
   */
  public static final int     REQUEST_TAKE_PHOTO = 10;
  public static final int     REQUEST_PICK_CROP  = 20;
  public static final int     REQUEST_CODE_30    = 30;
  public static final int     REQUEST_CODE_40    = 40;
  public static final int     REQUEST_OPEN_DOCUMENT = 50;


  private ImageView           avatarView;


  /**
   * Fixed output name for the gallery crop, so each gallery pick overwrites the previous temp
   * file.
   */
  private static final String TEMP_FACE_IMAGE_NAME = "tmp_faceImage.jpeg";
  /**
   * Chooses between the document picker (4.4 and later) and the gallery intent in
   * getPermissionForLocal.
   */
  public final boolean              isKitKatOrLater     = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
  public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
  /**
   * External storage root plus "/cache/", the same folder that cropImage and handleCropResult
   * rebuild from getExternalStorageDirectory.
   */
  private static final String cacheDirPath       =  externalStoragePath + "/cache/";
  private UploadImageBean     bean;
  private Uri     cropUri;
  private Bitmap bitmap;
  /**
   * Set when the camera is launched and read when the REQUEST_TAKE_PHOTO result arrives, then
   * cleared.
   */
  private String photoFileName;

  public BaseAvatarImageView(Context context) {
    this(context, null);
  }

  public BaseAvatarImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Inflated with a null root and then added, so the layout root's own layout_ attributes are
    // not applied by this parent.
    View contentView = LinearLayout.inflate(context, R.layout.sample_avatar_view, null);
    addView(contentView);
    // 头像区域
    avatarView = (ImageView) findViewById(R.id.iv_avatar);
    // 初始化
    TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
    // The image attribute is read as the resource; -1 when absent, which setImage then
    // ignores.
    setImage(types.getResourceId(R.styleable.BaseTitleAndOtherView_image,-1));
    types.recycle();

    // The whole inflated content is the tap target for the chooser, not only the image.
    contentView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showAvatarChooser();
      }
    });
  }


  /**
   * 设置头像图片资源，资源 id 无效时不设置
   */
  private void setImage(int resId) {
    // Both the -1 default and 0 are skipped, so an absent attribute keeps the layout's image.
    if (resId > 0) {
      avatarView.setImageResource(resId);
    }
  }

  /**
   * Asks the picker for a 1:1 crop of 640x640 JPEG written to cacheDirPath/tmp_faceImage.jpeg. The
   * folder is created first so that output path exists. The REQUEST_PICK_CROP result then crops
   * that file again rather than reading the returned data.
   */
  private void startPickFromGallery() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
    intent.setType("image/*");
    // 是否可裁剪
    intent.putExtra("crop", "true");
    // X方向上的比例
    intent.putExtra("aspectX", 1);
    // Y方向上的比例
    intent.putExtra("aspectY", 1);
    // 裁剪区的宽
    intent.putExtra("outputX", 640);
    // 裁剪区的高
    intent.putExtra("outputY", 640);
    // 是否保留比例
    intent.putExtra("scale", true);
    // 是否将数据保留在Bitmap中返回
    intent.putExtra("return-data", false);
    // 输出文件的Uri
    new File(cacheDirPath).mkdirs();
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(new File(cacheDirPath, TEMP_FACE_IMAGE_NAME)));
    // 图片的输出格式
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    // 取消人脸识别
    intent.putExtra("noFaceDetection", true);
    ((Activity) getContext()).startActivityForResult(intent, REQUEST_PICK_CROP);
  }


  /**
   * Reached only when isKitKatOrLater holds; the content Uri it returns is cropped directly.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void  startOpenDocument(){
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    ((Activity) getContext()).startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
  }

  /**
   * Requests both storage permissions. Only onGranted launches a picker; a denial just logs the
   * denied list and nothing opens.
   */
  private void getPermissionForLocal() {
    Acp.getInstance(getContext()).request(
      new AcpOptions.Builder()
              .setPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE
                      , Manifest.permission.READ_EXTERNAL_STORAGE)
              .build()
      ,
      new AcpListener() {
        @Override
        public void onGranted() {
          if(isKitKatOrLater){
            startOpenDocument();
          } else {
            startPickFromGallery();
          }
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {

          LogUtils.logMessage(deniedPermissions.toString() + "权限拒绝");
        }
      }
    );
  }

  private void getPermissionForCamera() {
    Acp.getInstance(getContext()).request(
            new AcpOptions.Builder()
                    .setPermissions(Manifest.permission.CAMERA
                            ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,Manifest.permission.READ_EXTERNAL_STORAGE)

                    .build()
            ,
            new AcpListener() {
              @Override
              public void onGranted() {
                // The timestamp gives each capture a new file name, for example
                // photo_1700000000000.jpeg, which is kept in the field for the later result.
                photoFileName = "photo_"+System.currentTimeMillis()+".jpeg";
                new File(cacheDirPath).mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to this file Uri, so the photo branch later
                // crops that file and does not read the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(cacheDirPath, photoFileName)));
                ((Activity) getContext()).startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                Log.i("avatar", "TAKE_A_PICTURE");
              }

              @Override
              public void onDenied(List<String> deniedPermissions) {

                LogUtils.logMessage(deniedPermissions.toString() + "权限拒绝");
              }
            }
    );
  }

  /**
   * Built once on first tap and reused; each show creates a fresh dialog from it.
   */
  private AlertDialog.Builder dialogBuilder;

  private void showAvatarChooser() {
    if (null == dialogBuilder) {
      dialogBuilder = new AlertDialog.Builder(getContext());
      dialogBuilder.setTitle("设置头像");
      String[] choices = { "选择本地照片", "拍照" };
      dialogBuilder.setNegativeButton("取消", null);
      dialogBuilder.setItems(choices, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int position) {
          // Positions follow the choices array: 0 is the local photo, 1 is the camera.
          switch (position) {
            case 0:
              getPermissionForLocal();
              break;
            case 1:
             getPermissionForCamera();
              break;
          }
        }
      });
    }
    dialogBuilder.create().show();
  }

  /**
   * Recreates the external cache folder and starts the Crop library with a square aspect, always
   * writing to cropped.jpg. Its result returns under Crop.REQUEST_CROP.
   */
  private void cropImage(Uri uri){
    File rootDir = Environment.getExternalStorageDirectory();
    File cacheDir = new File(rootDir, "/cache/");
    cacheDir.mkdirs();

    Crop.of(uri, Uri.fromFile(new File(cacheDir, "cropped.jpg")))
            .asSquare()
            .start((Activity) getContext());
  }

  /**
   * Acts only on RESULT_OK, so a cancelled crop keeps the old image. The posted path is rebuilt as
   * cache/cropped.jpg rather than read from the Crop output Uri, and any StringEvent subscriber
   * receives it.
   */
  private void handleCropResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      avatarView.setImageURI(Crop.getOutput(data));
      File rootDir = Environment.getExternalStorageDirectory();
      File cacheDir = new File(rootDir, "/cache/");
      cacheDir.mkdirs();
      File file = new File(cacheDir, "cropped.jpg");

      EventBus.getDefault().post(new StringEvent(file.getAbsolutePath()));
    }
  }

  /**
   * Every attached instance receives each posted IntentResultEvent and acts on whichever request
   * code matches.
   */
  @Subscribe
  public void imageOnActivityResult(IntentResultEvent event) {
    int requestCode = event.requestCode;
    int resultCode = event.resultCode;
    Intent data = event.intent;

    if (requestCode == REQUEST_PICK_CROP) {
      if ((resultCode == Activity.RESULT_OK) && (data != null)) {
        // The gallery branch crops the fixed temp file the picker was asked to write, yet still
        // requires a non-null data intent.
        cropImage(Uri.fromFile(new File(cacheDirPath, TEMP_FACE_IMAGE_NAME)));
      }
    } else if(requestCode ==  REQUEST_OPEN_DOCUMENT){
      if ((resultCode == Activity.RESULT_OK) && (data != null)) {
        cropImage(data.getData());
      }
    }else if (requestCode == REQUEST_TAKE_PHOTO) {
      Log.i("avatar", "TAKE_A_PICTURE"+"-resultCode:"+resultCode);
      // 拍照取消时没有照片可裁剪
      if (resultCode == Activity.RESULT_OK) {
        cropImage(Uri.fromFile(new File(cacheDirPath, photoFileName)));
      }
      // Cleared whether or not a photo was taken, so the next capture sets a new name.
      photoFileName = null;
    } else if(requestCode == Crop.REQUEST_PICK){
      // Prefers cropUri when it is set, otherwise crops the Uri carried by the result intent.
      if (cropUri != null) {
        cropImage(cropUri);
      } else {
        cropImage(data.getData());
      }
    } else if (requestCode == Crop.REQUEST_CROP){
      handleCropResult(resultCode, data);
    }
  }


  /**
   * Unregisters on detach, paired with registration on attach; results posted while detached are
   * not seen.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBus.getDefault().register(this);
  }

  public void setUploadImageBean(UploadImageBean bean) {
    // A null bean is ignored, while a bean without a url is stored but loads nothing.
    if(bean!=null){
      this.bean = bean;
      if(bean.url!=null){
        x.image().bind(avatarView, bean.url);
      }
    }
  }

  /**
   * An empty url does nothing. A value not starting with "http" (https also matches) is kept as
   * bean.path and prefixed with ApiConfig.baseUrl, so "/img/a.jpg" loads baseUrl + "/img/a.jpg". A
   * full url is loaded as is and leaves the bean unchanged.
   */
  public void setImageUrl(String url){
    if(!org.kymjs.kjframe.utils.StringUtils.isEmpty(url)){
      if(!url.startsWith("http")){
        UploadImageBean bean = new UploadImageBean();
        bean.path = url;
        this.bean = bean;
        url = ApiConfig.baseUrl + url;
      }
      LogUtils.logMessage(url);
      x.image().bind(avatarView, url);
    }
  }

}
