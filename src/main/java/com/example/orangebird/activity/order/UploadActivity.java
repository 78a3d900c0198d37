/*
 * Collects photos from the camera or from a content picker, uploads each one as soon as it is
 * obtained, and keeps the string the server returns for it in files, which the grid adapter
 * displays and the submit button posts as JSON with the id from the launching intent. The add tile
 * opens a bottom popup; its camera choice prepares a cache file and uri, its album choice opens
 * the picker, each after a permission check. Results come back through onRequestPermissionsResult
 * and onActivityResult, picked uris are resolved to a file path, and uploadFile sends whatever the
 * uploadFile field points to.
 */
package com.example.orangebird.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.ImageAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.model.Upload;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.CommonPopupWindow;
import com.example.orangebird.utils.CommonUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UploadActivity extends BaseActivity {
    Context context;
    private RecyclerView gridView;
    private Button btnSubmit;
    private ImageAdapter uploadAdapter;
    /**
     * Server-returned strings for the images uploaded so far; this list is passed to the adapter,
     * so each change here is followed by notifyDataSetChanged.
     */
    private List<String> files = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * The file the next uploadFile() call sends, set by the camera choice before capture and by
     * displayImage after a pick.
     */
    private File uploadFile;
    /**
     * Each code serves as both the permission request code and the activity request code, so both
     * callbacks route on the same two values.
     */
    private static final int TAKE_PHOTO = 100;
    private static final int CHOOSE_PHOTO = 200;
    private Gson gson = new Gson();
    private CommonPopupWindow popupWindow;
    /**
     * Written before the camera is launched and read by callCamera, including when callCamera runs
     * later from a permission grant.
     */
    private Uri imageUri;

    @Override
    public int initLayout() {
        return R.layout.activity_upload;
    }

    @Override
    public void initView() {
        context = this;
        loadingDialog = LoadingDialog.getInstance(this);
        gridView = findViewById(R.id.gv_photo);
        btnSubmit = findViewById(R.id.btn_upload);
        String id = getIntent().getStringExtra("id");

        // Submit sends whatever is in files, even an empty list, and reports success once the
        // server has taken them. A refusal leaves the screen open.
        btnSubmit.setOnClickListener(v -> {
            Upload upload = new Upload();
            upload.setId(id);
            upload.setFiles(files);
            // The Upload object is sent as a JSON body holding the id and the current list of
            // returned strings.
            HttpUtils.okHttpPostJson("https://api.service.example/api/Mine/UploadVoucher", upload, new CallBackUtil() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Object response) {
                    if (!"".equals(response.toString())) {
                        Toast.makeText(context, "提交成功！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        });

        // Three columns per row.
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        uploadAdapter = new ImageAdapter(files, context, 5);
        uploadAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onTakePhotoClick() {
                showDialog();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Only the local entry is removed; no request goes to the server.
                files.remove(position);
                uploadAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(uploadAdapter);
    }

    @Override
    public void initData() {
    }

    /**
     * 显示底部弹框
     */
    @SuppressLint("InflateParams")
    private void showDialog() {
        // Tapping the add tile again while the popup is open does nothing, so two popups never
        // stack.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        //设置contentView
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_photo, null);
        // The inflated copy only serves to measure height; the popup inflates its own view from
        // the same layout, sized to full width and that height.
        CommonUtil.measureWidthAndHeight(contentView);
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(R.layout.popup_photo)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, contentView.getMeasuredHeight())
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.AnimHorizontal)
                .setViewOnclickListener((view, layoutResId) -> {
                    TextView tvCamera = view.findViewById(R.id.tv_camera);
                    TextView tvPhoto = view.findViewById(R.id.tv_photo);
                    TextView tvCancel = view.findViewById(R.id.tv_cancel);
                    tvCamera.setOnClickListener(v -> {
                        // The popup is dismissed before any permission dialog or other app opens.
                        popupWindow.dismiss();
                        // 创建File对象，用于存储拍照后的图片
                        File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
                        // Every capture uses the same cache path; deleting and recreating leaves
                        // an empty file for the camera to fill, replacing the previous photo.
                        uploadFile = outputImage;
                        try {
                            if (outputImage.exists()) {
                                outputImage.delete();
                            }
                            outputImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(UploadActivity.this,
                                    "com.example.orangebird.provider", outputImage);
                        } else {
                            imageUri = Uri.fromFile(outputImage);
                        }
                        // Without camera permission the request is made with code TAKE_PHOTO, and
                        // onRequestPermissionsResult calls callCamera on a grant, using the
                        // imageUri set just above.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(UploadActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
                        } else {
                            callCamera();
                        }
                    });
                    tvPhoto.setOnClickListener(v -> {
                        popupWindow.dismiss();
                        // The album choice is gated on external-storage write permission, and a
                        // grant later continues in goPhotoAlbum.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(UploadActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CHOOSE_PHOTO);
                        } else {
                            goPhotoAlbum();
                        }
                    });
                    tvCancel.setOnClickListener(v -> popupWindow.dismiss());
                })
                .create();
        // Anchored at the bottom of the activity's content view.
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    //    照片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unknown codes fall through with no action.
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera wrote into the file already held in uploadFile, so the result
                    // intent's data is not needed.
                    uploadFile();
                }
                break;
            case CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // From KitKat on, picked uris may be document uris, which need the document-id
                    // handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
        }
    }

    //    前往相册
    private void goPhotoAlbum() {
        // Any app handling GET_CONTENT for image types may answer; its uri is resolved in the
        // handlers below.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PHOTO);
    }

    //    调用相机
    private void callCamera() {
        // 启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera stores the full image at imageUri rather than returning it
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TAKE_PHOTO:
                // An empty result array counts as a denial, the same as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    Toast.makeText(this, "您没有打开相机的权限", Toast.LENGTH_LONG).show();
                }
                break;
            case CHOOSE_PHOTO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goPhotoAlbum();
                } else {
                    Toast.makeText(this, "您没有打开相册的权限", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //    处理照片信息
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Document uris carry an id whose form depends on the providing authority.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For a docId such as "image:42" the split gives "42", and the selection becomes
                // "_id=42" against external images.
                String id = docId.split(":")[1];   // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id is the file path itself. Only a numeric id is a public downloads row;
                // any other id (such as "msf:12") is looked up through the document uri.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else if (docId.matches("\\d+")) {
                    // For a numeric docId such as "1234", that id is appended to the public
                    // downloads uri and the matching row is queried.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                } else {
                    imagePath = getImagePath(uri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        // Document uris from any other authority leave imagePath null, which displayImage reports
        // as a failure.
        displayImage(imagePath);
    }

    //    处理照片信息
    private void handleImageBeforeKitKat(Intent data) {
        // Before KitKat the picked uri is queried directly for its data column.
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath);
    }

    //    获取照片路径
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            // A provider without a data column leaves the path null.
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    //    根据路径上传照片
    private void displayImage(String imagePath) {
        if (imagePath != null) {
            BitmapFactory.decodeFile(imagePath);
            // The resolved path replaces whatever uploadFile held and is uploaded at once.
            uploadFile = new File(imagePath);
            uploadFile();
        } else {
            // Nothing is uploaded when no path could be resolved.
            Toast.makeText(this, "获取照片失败", Toast.LENGTH_LONG).show();
        }
    }

    //    上传文件
    private void uploadFile() {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.show();
        // The file is sent with content type image/jpg whether it came from the camera or the
        // picker.
        HttpUtils.okHttpUploadFile("https://api.service.example/api/BaseData/UploadFile", uploadFile, null, "image/jpg", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                // The body text is appended as-is and the grid refreshed; submitting later sends
                // these strings, not the files.
                files.add(response.toString());
                uploadAdapter.notifyDataSetChanged();
            }
        });
    }
}
