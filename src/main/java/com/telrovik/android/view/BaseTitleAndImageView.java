/*
 * Shows a title and an image that the user can replace with a photo from local storage or the
 * camera. The photo is cropped to 3:2, shown in place, uploaded as base64, and the bean the server
 * returns is kept. A click stores this view's targetType in the static
 * BaseActivity.imagePickTargetType, asks for permissions, then starts a picker or camera activity
 * on the host Activity. While attached, the view takes results from the default EventBus as
 * RequestResultEvent and acts only when the stored type matches its own. The host context must be
 * a BaseActivity.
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
import android.widget.TextView;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.event.RequestResultEvent;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.UploadImageBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.FileBase64Util;
import com.telrovik.android.utils.LogUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseTitleAndImageView extends LinearLayout {

    /**
     * Output file for the legacy pick-and-crop intent; the REQUEST_CROP_FACE branch reads it back
     * from CACHE_DIR rather than from the result intent.
     */
    private static final String TEMP_FACE_IMAGE_NAME = "tmp_faceImage.jpeg";

    /**
     * Resolved once, when the class loads, and shared by every instance.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    private static final String CACHE_DIR = EXTERNAL_STORAGE_PATH + "/cache/";

    private static final int ASPECT_Y = 2;

    /**
     * Results are dispatched on these codes together with Crop.REQUEST_PICK and Crop.REQUEST_CROP.
     */
    public static final int REQUEST_TAKE_PHOTO = 10;//拍照
    public static final int REQUEST_CROP_FACE = 20;
    public static final int REQUEST_OTHER_30 = 30;
    public static final int REQUEST_OTHER_40 = 40;
    public static final int REQUEST_OPEN_DOCUMENT = 50;

    /**
     * Decides between the document picker (API 19 and up) and the legacy GET_CONTENT crop intent.
     */
    public final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    protected static final int SOURCE_NONE = 0;
    protected static final int SOURCE_LOCAL = 1;
    /**
     * Set just before the camera starts and read when REQUEST_TAKE_PHOTO comes back, so that
     * result must reach the same instance.
     */
    private String photoFileName;


    private TextView titleView;
    private ImageView imageView;
    private AlertDialog.Builder sourceDialogBuilder;

    /**
     * When non-null, a Crop.REQUEST_PICK result crops this URI instead of the intent's data.
     */
    private Uri pendingCropUri;
    private ImageView previewImageView;
    private Bitmap photoBitmap;

    /**
     * 上传成功返回的实体对象
     */
    private UploadImageBean uploadImageBean;
    /**
     * Read from XML, with -1 as the default. It matches results to the view that opened the
     * picker. With two views typed 1 and 2, tapping the second stores 2, so only the second reacts
     * to the shared event. Views that share a value, such as two with the attribute missing, all
     * react.
     */
    private int targetType;

    /**
     * Only the attribute constructor inflates the layout. With this one, titleView and imageView
     * are never looked up.
     */
    public BaseTitleAndImageView(Context context) {
        super(context);
    }

    public BaseTitleAndImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.sample_layout_title_image, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        imageView = (ImageView) findViewById(R.id.iv_img);

        // The -1 defaults mean "not set": setImageRes skips ids that are not positive, and
        // targetType stays -1.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
        String title = typedArray.getString(R.styleable.BaseTitleAndOtherView_titleText);
        int drawable = typedArray.getResourceId(R.styleable.BaseTitleAndOtherView_image, -1);
        targetType = typedArray.getInteger(R.styleable.BaseTitleAndOtherView_targetType, -1);
        typedArray.recycle();

        setTitle(title);
        setImageRes(drawable);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static field shared by all views; it is read later in imageOnActivityResult.
                BaseActivity.imagePickTargetType = targetType;//设置消息传递
                showImageSourceDialog();
            }
        });
    }

    /**
     * Ids of zero or below are ignored, so the layout's own image stays.
     */
    public void setImageRes(int resId) {
        if (resId > 0) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Null or empty titles are ignored, leaving the layout's text.
     */
    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * 设置图片资源，网络图片与本地图片之分
     */
    public void setImageUrl(String url) {
        // A value not starting with "http" is taken as a server-relative path. It is saved as the
        // bean's path, so getUploadImageBean returns it without an upload, and it is loaded from
        // ApiConfig.baseUrl plus the path. For example, "/img/a.jpg" becomes baseUrl +
        // "/img/a.jpg". "https" URLs also start with "http" and are used as they are.
        if (!StringUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                UploadImageBean uploadImageBean = new UploadImageBean();
                uploadImageBean.path = url;
                this.uploadImageBean = uploadImageBean;
                url = ApiConfig.baseUrl + url;
            }
            LogUtils.logMessage(url);
            x.image().bind(imageView, url);
        }
    }


    /**
     * Legacy flow: GET_CONTENT with crop extras asks for a 1:1, 640x640 crop written to the temp
     * file. The result comes back as REQUEST_CROP_FACE and is then cropped again at 3:2 by
     * cropImage.
     */
    private void startCropPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // The output is a file URI under CACHE_DIR, created here for it.
        new File(CACHE_DIR).mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CACHE_DIR, TEMP_FACE_IMAGE_NAME)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // close face detection

        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CROP_FACE);
    }

    /**
     * 4.4
     * 打开系统文件选择器
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void pickDocumentImage() {
        // The picked document's URI comes back as REQUEST_OPEN_DOCUMENT and goes straight to
        // cropImage.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
    }

    /**
     * 1.获取权限
     * 2.开启选择程序
     * 3.将选择后的图片进行裁剪
     */
    private void getPermissionForLocal() {
        // The request is asynchronous. onGranted picks the flow by API level, and a denial is only
        // logged, so the user sees nothing.
        Acp.getInstance(getContext())
                .request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .build()
                        ,
                        new AcpListener() {
                            @Override
                            public void onGranted() {

                                if (isKitKatOrLater) {
                                    pickDocumentImage();
                                } else {
                                    startCropPick();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                LogUtils.logMessage(deniedPermissions.toString() + "权限拒绝");
                            }
                        });
    }


    /**
     * 1.获取权限
     * 2.开启系统相机
     */
    private void getPermissionForCamera() {
        Acp.getInstance(getContext()).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // Using the millisecond time gives each capture its own file; the camera
                        // writes the full image to this file URI.
                        photoFileName = "photo_" + System.currentTimeMillis() + ".jpeg";
                        new File(CACHE_DIR).mkdirs();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CACHE_DIR, photoFileName)));
                        ((Activity) getContext()).startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        Log.i("dev", "TAKE_A_PICTURE");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        LogUtils.logMessage(deniedPermissions.toString() + "权限拒绝");
                    }
                });

    }


    /**
     * 显示选择提示对话框
     * 1.本地相册获取
     * 2.拍照
     */
    private void showImageSourceDialog() {
        // The builder is created once and reused, and each click shows a new dialog from it. Item
        // index 0 is the local picker and 1 is the camera.
        if (sourceDialogBuilder == null) {
            sourceDialogBuilder = new AlertDialog.Builder(getContext());
            sourceDialogBuilder.setTitle("设置头像");
            final String[] items = new String[]{"选择本地照片", "拍照"};
            sourceDialogBuilder.setNegativeButton("取消", null);
            sourceDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0://选择本地照片
                            getPermissionForLocal();
                            break;
                        case 1://拍照
                            getPermissionForCamera();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        sourceDialogBuilder.create().show();
    }


    /**
     * 进行图片裁剪
     */
    private void cropImage(Uri uri) {
        // rootDir plus "/cache/" is the same folder as CACHE_DIR. Every crop writes to cropped.jpg
        // there, replacing the previous one. The Crop activity is started at 3:2 and returns as
        // Crop.REQUEST_CROP.
        File rootDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(rootDir, "/cache/");
        cacheDir.mkdirs();
        Crop.of(uri,Uri.fromFile(new File(cacheDir,"cropped.jpg"))).withAspect(3,2).start((Activity) getContext());
    }


    /**
     * Only RESULT_OK counts: the output URI is shown, and the same fixed cropped.jpg path is
     * uploaded. Any other result code leaves the image and the bean unchanged.
     */
    private void handleCropResult(int resultCode,Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            imageView.setImageURI(Crop.getOutput(result));

            File rootDir = Environment.getExternalStorageDirectory();
            File cacheDir = new File(rootDir, "/cache/");
            cacheDir.mkdirs();
            uploadImage(new File(cacheDir, "cropped.jpg").getAbsolutePath());
        }
    }

    /**
     * 页面结果回调
     */
    @Subscribe
    public void imageOnActivityResult(RequestResultEvent event) {
        // Every attached instance receives each event; this check makes only the view whose click
        // set the static type react.
        if (BaseActivity.imagePickTargetType == targetType) {//做数据的校验
            int requestCode = event.requestCode;
            int resultCode = event.resultCode;
            Intent data = event.data;

            switch (requestCode) {
                case REQUEST_CROP_FACE:

                    // This branch uses the file named by TEMP_FACE_IMAGE_NAME, not data.getData(),
                    // because the legacy intent was told to write its output there.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        cropImage(Uri.fromFile(new File(CACHE_DIR, TEMP_FACE_IMAGE_NAME)));
                    }

                    break;
                case REQUEST_OPEN_DOCUMENT:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        cropImage(data.getData());
                    }
                    break;

                // The crop tool's picking flow. If pendingCropUri is null, data must be non-null
                // here, or getData throws.
                case Crop.REQUEST_PICK://选择图片
                    if (pendingCropUri != null) {
                        cropImage(pendingCropUri);
                    } else {
                        cropImage(data.getData());
                    }
                    break;
                case Crop.REQUEST_CROP://处理裁剪之后的图片
                    handleCropResult(resultCode,data);
                    break;

                // Even a cancelled capture clears photoFileName, so a stale name is never reused.
                case REQUEST_TAKE_PHOTO:
                    //拍照的结果处理
                    Log.i("dev", "TAKE_A_PICTURE-resultCode:" + resultCode);
                    if (resultCode == Activity.RESULT_OK) {
                        cropImage(Uri.fromFile(new File(CACHE_DIR, photoFileName)));
                    }
                    photoFileName = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        ((BaseActivity) getContext()).showLoading();
        // 请求路由的相对路径
        RequestParams params = new RequestParams(ApiConfig.baseUrl + "/index/upload/img");

        // 参数一样要放请求体里面而不是URL后面,
        params.addParameter("token", UserSession.getToken());

        // showLoading runs before this, and each outcome below pairs it with a dismiss. The whole
        // file is base64-encoded in memory, with a JPEG data-URI prefix, and posted as a form
        // field together with the session token.
        File file = new File(path);
        try {
            String base64 = "data:image/jpeg;base64," + FileBase64Util.encode(file);
            params.addParameter("base64", base64);
            LogUtils.logMessage(base64);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logMessage(result);

                    // The raw JSON is parsed into a typed response. A false status shows the
                    // server's message; a true status stores the returned bean and displays its
                    // url.
                    BaseResponse<UploadImageBean> baseResponse = new BaseResponse<UploadImageBean>(result, UploadImageBean.class);

                    if (!baseResponse.status) {
                        ((BaseActivity) getContext()).showToast(baseResponse.message);
                    } else {
                        setUploadImageBean(baseResponse.data);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logMessage(ex.getMessage());
                    ((BaseActivity) getContext()).showToast("图片上传失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                // The loading indicator shown before the post is dismissed here on success, error
                // or cancel. If encoding throws first, the catch below dismisses it.
                @Override
                public void onFinished() {
                    ((BaseActivity) getContext()).dismissLoading();
                }
            });
        } catch (Exception e) {
            // This catch covers encoding failures and anything post throws synchronously. The
            // loading dismiss is repeated here because onFinished is never reached on this path.
            e.printStackTrace();
            ((BaseActivity) getContext()).dismissLoading();
            ((BaseActivity) getContext()).showToast("图片上传失败");
        }
    }


    /**
     * Pairs with the registration in onAttachedToWindow, so a detached view stops receiving result
     * events.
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

    /**
     * Holds the bean from the last successful upload, or one built by setImageUrl from a relative
     * path. It is null if neither has happened.
     */
    public UploadImageBean getUploadImageBean() {
        return uploadImageBean;
    }

    /**
     * A null bean is ignored. A bean whose url is null is still stored, but the current image
     * stays.
     */
    public void setUploadImageBean(UploadImageBean uploadImageBean) {
        if (uploadImageBean != null) {
            this.uploadImageBean = uploadImageBean;

            if (uploadImageBean.url != null) {
                x.image().bind(imageView, uploadImageBean.url);
            }
        }

    }

}
