/*
 * Loads the user's skill record from the server, lists its skills and shows its certificate
 * entries in a three-column grid, lets the user add certificates by camera or gallery, and posts
 * the edited record back. initView sets up the toast and the submit button. initData builds the
 * grid over the shared files list and then calls getData, which fills both adapters. An added
 * image goes showImage → permission check → callCamera or goPhotoAlbum → onActivityResult →
 * uploadFile, and the server's reply string is appended to files. updateSkill copies files into
 * the record and posts it only when at least one skill is selected.
 */
package com.example.orangebird.activity.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.ImageAdapter;
import com.example.orangebird.adapter.SkillAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.model.Skill;
import com.example.orangebird.model.SkillItem;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.CommonPopupWindow;
import com.example.orangebird.utils.CommonUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.hjq.xtoast.XToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SkillActivity extends BaseActivity {

    private ListView lvSkill;
    private Button btnSubmit;
    private RecyclerView gvSkill;
    /**
     * Kept as the activity itself so the adapters, the popup builder and the HTTP callbacks can
     * use it as a Context.
     */
    private Context context = this;
    private Gson gson = new Gson();
    private Skill skill;
    private SkillAdapter adapter;
    private XToast toast;
    private LoadingDialog loadingDialog;
    /**
     * Both request codes serve startActivityForResult and requestPermissions, so onActivityResult
     * and onRequestPermissionsResult switch on the same two values.
     */
    private static final int TAKE_PHOTO = 100;
    private static final int CHOOSE_PHOTO = 200;
    /**
     * Set in the camera click handler before callCamera runs. The camera writes its picture here,
     * and the TAKE_PHOTO result reads it back from here.
     */
    private Uri imageUri;
    /**
     * The file that uploadFile() sends. The camera path sets it to the cache file before the
     * camera opens, and displayImage sets it to the picked gallery path.
     */
    private File uploadFile;
    /**
     * One list shared by the grid adapter, the loaded certificates, each upload reply, long-press
     * removal and the submitted record.
     */
    private List<String> files = new ArrayList<String>();
    private ImageAdapter uploadAdapter;
    private CommonPopupWindow popupWindow; // PopupWindow对象


    @Override
    public int initLayout() {
        return R.layout.acitivity_skill;
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.getInstance(this);
        toast = new XToast(this);
        toast.setView(R.layout.toast_hint);
        toast.setGravity(Gravity.CENTER);
        toast.setDuration(1000);

        lvSkill = findViewById(R.id.lv_skill);
        btnSubmit = findViewById(R.id.btn_submit);
        gvSkill = findViewById(R.id.gv_skill);

        btnSubmit.setOnClickListener(view -> {
            updateSkill();
        });
    }

    @Override
    public void initData() {

        // Three grid columns; the same count is passed to ImageAdapter. Every change to files
        // below is followed by notifyDataSetChanged so the grid redraws.
        gvSkill.setLayoutManager(new GridLayoutManager(this,3));
        uploadAdapter = new ImageAdapter(files,context,3);
        uploadAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onTakePhotoClick() {
                showImage();
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                // pos indexes files, so a long press also drops that entry from what updateSkill
                // later submits.
                files.remove(pos);
                uploadAdapter.notifyDataSetChanged();
            }
        });
        gvSkill.setAdapter(uploadAdapter);

        // Runs after uploadAdapter exists, because the response handler calls its
        // notifyDataSetChanged.
        getData();
    }

    private void getData() {

        // The dialog is dismissed in both callbacks, whether the request fails or succeeds.
        loadingDialog.show();
        HttpUtils.okHttpGet("https://api.service.example/api/Mine/Skill", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                toast.setText("网络异常，请稍后重试");
                toast.show();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                // An empty reply leaves skill null, so a later submit returns at once and the
                // skill list stays empty.
                if (!"".equals(response.toString())) {
                    // The parsed reply is written back to JSON and read as Skill, which turns
                    // whatever object HttpUtils passes into the model class.
                    skill = gson.fromJson(gson.toJson(response), Skill.class);
                    adapter = new SkillAdapter(context,skill.getSkills());
                    lvSkill.setAdapter(adapter);
                    // Stored certificates are appended to files, so they appear in the grid and
                    // are sent again by updateSkill unless removed.
                    files.addAll(skill.getCertificates());
                    uploadAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        switch (requestCode) {
            case TAKE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    // The camera has already written to imageUri. Try-with-resources closes the
                    // stream; on IOException the trace is printed and nothing is uploaded.
                    // uploadFile() sends the cache file chosen in the camera handler.
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        uploadFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case CHOOSE_PHOTO: {
                if (resultCode == RESULT_OK) {

                    // KitKat and later may return document URIs, which need the separate
                    // resolution in handleImageOnKitKat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void goPhotoAlbum() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PHOTO);//打开相册
    }
    //调用照相机返回图片文件
    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to imageUri instead of returning it
        // in the result Intent, which is why the TAKE_PHOTO branch reads imageUri and not data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the toast so it is not left on screen after the activity is gone.
        toast.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TAKE_PHOTO:
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    toast.setText("您没有打开相机的权限!");
                    toast.show();
                }
                break;
            case CHOOSE_PHOTO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goPhotoAlbum();
                } else {
                    toast.setText("您没有打开相册的权限!");
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 4.4及以上系统使用这个方法处理图片
     **/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        // Turns the picked URI into a file path. The path stays null when no branch matches, and
        // displayImage then shows the failure toast.
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的uri,则通过documentId处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id looks like "image:42"; the part after the colon, "42", gives
                // the selection "_id=42" on the external images table.
                String id = docId.split(":")[1];//解析数字格式id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id is the file's path. Only a numeric id is a public download row;
                // any other id (e.g. "msf:12") is queried through the document uri itself.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else {
                    Uri contentUri = docId.matches("\\d+") ? ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)) : uri;
                    imagePath = getImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的uri,直接获取图片路径即可
            imagePath = uri.getPath();
        }
        displayImage(imagePath);//根据图片路径上传图片


    }

    /**
     * 4.4之前的使用这个方法处理图片
     **/
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        // Before KitKat the returned URI is a plain content URI and is queried directly.
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath);
    }

    /**
     * 通过uri和selection获取图片真实路径
     */
    private String getImagePath(Uri uri, String selection) {
        // Returns the DATA column of the first matching row. Returns null when the query gives no
        // cursor, no rows or no DATA column.
        String path = null;
        // A null projection returns all columns, and a null selection matches every row the URI
        // names.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            // getColumnIndex gives -1 when DATA is absent, so the index is checked before reading.
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 解码图片并上传
     */
    private void displayImage(String imagePath) {

        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);


            // The picked file replaces any earlier camera file as the upload target.
            uploadFile = new File(imagePath);
            uploadFile();

        } else {
            toast.setText("获取照片失败!");
            toast.show();
        }
    }

    private void uploadFile() {
        // No loading dialog is shown here. A failure only toasts and leaves files unchanged.
        HttpUtils.okHttpUploadFile("https://api.service.example/api/BaseData/UploadFile", uploadFile, null, "image/jpg", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                toast.setText("网络异常，请稍后重试");
                toast.show();
            }

            @Override
            public void onResponse(Object response) {
                // The reply's string form is stored as the new grid entry and later submitted as a
                // certificate.
                files.add(response.toString());
                uploadAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateSkill() {

        // Nothing to submit until the skill list has arrived.
        if (skill == null) {
            return;
        }
        // The record takes the list shown in the grid, including removals and new uploads.
        skill.setCertificates(files);
        // Counts the selected skills; with none selected the toast is shown and no request is
        // made.
        int i = 0;
        for (SkillItem item:skill.getSkills()) {
            if (item.getSeleched()) {
                i++;
            }
        }

        if (i == 0) {
            toast.setText("请选择技能！");
            toast.show();
        } else {
            HttpUtils.okHttpPostJson("https://api.service.example/api/Mine/UpdateSkill", skill, new CallBackUtil() {
                @Override
                public void onFailure(Call call, Exception e) {

                    loadingDialog.dismiss();
                    toast.setText("网络异常，请稍后重试");
                    toast.show();
                }

                @Override
                public void onResponse(Object response) {

                    // The activity closes on a non-empty response; a refusal keeps it open.
                    if (!"".equals(response.toString())) {
                        toast.setText("提交成功!");
                        toast.show();
                        SkillActivity.this.finish();
                    } else {
                        toast.setText("提交失败!");
                        toast.show();
                    }
                }
            });
        }
    }

    private void showImage() {

        // Stops a second popup from opening while one is already showing.
        if (popupWindow != null && popupWindow.isShowing()) return;
        // This inflated copy is only measured; the popup is built from the same layout id and uses
        // the measured height at full width.
        View upView = LayoutInflater.from(context).inflate(R.layout.popup_photo, null);
        CommonUtil.measureWidthAndHeight(upView);
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(R.layout.popup_photo)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.AnimHorizontal)
                .setViewOnclickListener((view1, layoutResId) -> {


                    TextView camera = view1.findViewById(R.id.tv_camera);
                    TextView photo = view1.findViewById(R.id.tv_photo);
                    TextView cancel = view1.findViewById(R.id.tv_cancel);

                    camera.setOnClickListener(view2 -> {
                        popupWindow.dismiss();
                        //创建File对象，用于存储拍照后的图片
                        uploadFile = new File(getExternalCacheDir(), "output_image.jpg");
                        try {
                            if (uploadFile.exists()) {
                                uploadFile.delete();
                            }
                            uploadFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this, "com.example.orangebird.provider", uploadFile);
                        } else {
                            imageUri = Uri.fromFile(uploadFile);
                        }
                        // Without camera permission the request goes out under TAKE_PHOTO, and
                        // onRequestPermissionsResult calls callCamera on a grant.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
                        } else {
                            callCamera();
                        }

                    });

                    photo.setOnClickListener(view2 -> {
                        popupWindow.dismiss();

                        // Write is checked first, then read, and each request asks for one
                        // permission. A grant of either opens the album in
                        // onRequestPermissionsResult without going back to the other check.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CHOOSE_PHOTO);
                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CHOOSE_PHOTO);
                        } else {
                            goPhotoAlbum();
                        }
                    });

                    cancel.setOnClickListener(view2 -> {
                        popupWindow.dismiss();
                    });
                })
                .create();
        // Anchored to the activity's content root and placed at the bottom of the screen.
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }
}
