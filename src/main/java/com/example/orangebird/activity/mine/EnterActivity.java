/*
 * Collects a user's real-name verification details: it loads any saved record from the server and
 * posts the edited record back. initView wires the views and click handlers, and initData locks
 * the phone field and calls getData. getData fills the form, shows stored ID photos, locks every
 * input when the record is already verified, and then fetches the education list for the spinner.
 * Tapping one of the three photo views sets photoSlot and opens a camera/album popup; the chosen
 * image is previewed in that slot and uploaded, and the returned URL goes into the matching URL
 * field. updateRealName builds a RealName from the form and the three URLs, validates it and posts
 * it.
 */
package com.example.orangebird.activity.mine;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.model.RealName;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.CommonPopupWindow;
import com.example.orangebird.utils.CommonUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.xtoast.XToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EnterActivity extends BaseActivity {
    @Override
    public int initLayout() {
        return R.layout.activity_enter;
    }

    private XToast toast;
    private Context context;
    private LoadingDialog loadingDialog;
    EditText etPhone, etEmergency, etName, etId, etAddress;
    Spinner spDegree;
    ImageView ivFront, ivBack, ivHand;
    Button btnSubmit;
    private List<String> educations = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private Gson gson = new Gson();
    /**
     * Holds the spinner's current item text; it stays "" until a selection event fires, and
     * updateRealName sends it as it is.
     */
    private String education = "";
    /**
     * Used both as the startActivityForResult code and as the requestPermissions code, so
     * onActivityResult and onRequestPermissionsResult branch on the same constant.
     */
    private static final int TAKE_PHOTO = 100;
    /**
     * Set by the camera branch before the camera is launched, and read back in onActivityResult to
     * open the captured image.
     */
    private Uri imageUri;
    private CommonPopupWindow popupWindow;
    /**
     * The file handed to uploadFile(); the camera branch sets it to the cache output file, and
     * displayImage sets it to the picked gallery file.
     */
    private File uploadFile;
    private static final int CHOOSE_PHOTO = 200;
    /**
     * The URLs start empty, so valid() rejects a submit until each photo is either loaded from the
     * saved record or uploaded.
     */
    private String frontUrl = "", backUrl = "", handUrl = "";
    /**
     * The record loaded by getData; getEducation reads its education value to preselect the
     * spinner entry.
     */
    private RealName realName;
    /**
     * 0 until a photo view is tapped, then 1 = front, 2 = back, 3 = hand-held; setBitmap and the
     * upload callback both switch on it.
     */
    private int photoSlot = 0;

    @Override
    public void initView() {
        context = this;
        toast = new XToast<>(this);
        toast.setView(R.layout.toast_hint);
        toast.setGravity(Gravity.CENTER);
        toast.setDuration(1000);
        loadingDialog = LoadingDialog.getInstance(this);
        etPhone = findViewById(R.id.et_phone);
        spDegree = findViewById(R.id.et_degree);
        etEmergency = findViewById(R.id.et_emergency);
        etName = findViewById(R.id.et_name);
        etId = findViewById(R.id.et_id);
        etAddress = findViewById(R.id.et_address);
        ivFront = findViewById(R.id.iv_front);
        ivBack = findViewById(R.id.iv_back);
        ivHand = findViewById(R.id.iv_hand);
        btnSubmit = findViewById(R.id.btn_submit);

        spDegree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is only created in getEducation, and the spinner has no items to
                // select before it gets that adapter.
                education = adapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each photo view records its slot before opening the shared popup, so the later preview
        // and upload know where the result belongs.
        ivFront.setOnClickListener((view) -> {
            //选择拍照
            photoSlot = 1;
            showDialog();
        });
        ivBack.setOnClickListener((view) -> {
            //选择拍照
            photoSlot = 2;
            showDialog();
        });
        ivHand.setOnClickListener((view) -> {
            //选择拍照
            photoSlot = 3;
            showDialog();
        });
        btnSubmit.setOnClickListener((view) -> {
            //更新实名信息
            updateRealName();
        });
    }

    @Override
    public void initData() {
        // The phone field is display-only; getData fills it, and updateRealName never reads it.
        etPhone.setEnabled(false);
        //获取实名信息
        getData();
    }

    private void getData() {
        loadingDialog.show();
        HttpUtils.okHttpGet("https://app.example/api/Mine/RealName", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                // An empty response counts as no record: the form stays blank and the education
                // list is not fetched.
                if (!"".equals(response.toString())) {
                    // The response object is serialised back to JSON and parsed as RealName,
                    // whatever type HttpUtils delivered it as.
                    realName = gson.fromJson(gson.toJson(response), RealName.class);
                    etName.setText(realName.getReal_name());
                    etId.setText(realName.getId_card());
                    etAddress.setText(realName.getCensus());
                    etEmergency.setText(realName.getEmergency_tel());
                    etPhone.setText(realName.getMobile());
                    // A saved photo URL is shown and also kept in frontUrl, so resubmitting does
                    // not require uploading that photo again.
                    if (!realName.getCard_face().isEmpty()) {
                        Picasso.with(context).load(realName.getCard_face()).into(ivFront);
                        frontUrl = realName.getCard_face();
                    }
                    if (!realName.getCard_con().isEmpty()) {
                        Picasso.with(context).load(realName.getCard_con()).into(ivBack);
                        backUrl = realName.getCard_con();
                    }
                    if (!realName.getCard_whole().isEmpty()) {
                        Picasso.with(context).load(realName.getCard_whole()).into(ivHand);
                        handUrl = realName.getCard_whole();
                    }
                    // The flag is compared as the string "true"; a verified record disables every
                    // editable field and the submit button, leaving a read-only view.
                    if ("true".equals(realName.getIs_real_name())) {
                        etName.setEnabled(false);
                        spDegree.setEnabled(false);
                        etAddress.setEnabled(false);
                        etEmergency.setEnabled(false);
                        etId.setEnabled(false);
                        btnSubmit.setEnabled(false);
                    }
                    //获取学历列表
                    getEducation();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toast.cancel();
    }

    private void updateRealName() {
        // A new RealName is built rather than reusing the loaded one, so only the fields set here
        // (no mobile) are posted.
        RealName realName = new RealName();
        realName.setReal_name(etName.getText().toString());
        realName.setId_card(etId.getText().toString());
        realName.setEducation(education);
        realName.setEmergency_tel(etEmergency.getText().toString());
        realName.setCensus(etAddress.getText().toString());
        realName.setCard_con(backUrl);
        realName.setCard_face(frontUrl);
        realName.setCard_whole(handUrl);
        // valid() has already shown a toast for the first missing field when it returns false, so
        // returning here skips the request.
        if (!valid(realName)) {
            return;
        }
        loadingDialog.show();
        HttpUtils.okHttpPostJson("https://app.example/api/Mine/UpdateRealName", realName, new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                // Any non-empty response counts as success: a toast is shown and the screen
                // closes.
                if (!"".equals(response.toString())) {
                    toast.setText("实名认证提交成功！");
                    toast.show();
                    finish();
                }
            }
        });
    }

    private void getEducation() {
        HttpUtils.okHttpGet("https://app.example/api/BaseData/EducationList", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object response) {
                if (!"".equals(response.toString())) {
                    // The parsed list is appended to educations, which is empty on the first call
                    // because getEducation runs only after getData succeeds.
                    educations.addAll(gson.fromJson(gson.toJson(response), new TypeToken<List<String>>() {
                    }.getType()));
                    adapter = new ArrayAdapter<String>(context, R.layout.item_spinner, educations);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDegree.setAdapter(adapter);
                    // Selects the entry equal to the saved education; setSelection fires the
                    // listener, which copies it into education. If several entries match, the last
                    // one wins, and if none match the spinner keeps its default selection.
                    for (int i = 0; i < educations.size(); i++) {
                        if (educations.get(i).equals(realName.getEducation())) {
                            spDegree.setSelection(i,true);
                        }
                    }

                }
            }
        });
    }

    /**
     * 从相册或相机选择照片
     */
    private void showDialog() {
        // Ignores repeated taps while the popup is already open, so popups don't stack.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // This copy is inflated only to measure its height; the builder inflates its own view from
        // the same layout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_photo, null);
        //测量contentView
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
                    //直接拍摄
                    tvCamera.setOnClickListener((camera) -> {
                        popupWindow.dismiss();
                         /*创建File对象，用于拍照后存储图片*/
                        File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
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
                            imageUri = FileProvider.getUriForFile(this,
                                    "com.example.orangebird.provider",
                                    outputImage);
                        } else
                            imageUri = Uri.fromFile(outputImage);
                        // Without CAMERA permission, the request uses TAKE_PHOTO;
                        // onRequestPermissionsResult then calls callCamera with the imageUri
                        // already set above.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
                        } else {
                            callCamera();
                        }
                    });
                    //从相册中获取
                    tvPhoto.setOnClickListener((photo) -> {
                        popupWindow.dismiss();
                        // The album path asks for WRITE_EXTERNAL_STORAGE under CHOOSE_PHOTO, and
                        // the grant callback then opens the album.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CHOOSE_PHOTO);
                        } else {
                            goPhotoAlbum();
                        }
                    });
                    tvCancel.setOnClickListener((cancel) -> {
                        popupWindow.dismiss();
                    });
                })
                .create();
        // The popup sits at the bottom of the activity's content root and spans its full width.
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera writes to imageUri (EXTRA_OUTPUT), so the result intent is not
                    // read; the image is reopened from imageUri. uploadFile already points at that
                    // same output file.
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        //将拍摄的照片展示出来
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        setBitmap(bitmap);
                        //上传文件
                        uploadFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CHOOSE_PHOTO:
                // A picked image arrives as a URI in data, and the handler that resolves it to a
                // file path depends on the SDK level.
                if (resultCode == RESULT_OK) {
                    //判断手机系统版本号
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //4.4及以上系统使用这个方法处理图片
                        handleImageOnKitKat(data);
                    } else {
                        //4.4以下系统使用这个方法处理图片
                        handleImageBeforeKitKat(data);
                    }

                }
        }
    }

    /**
     * 打开相册
     */
    private void goPhotoAlbum() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PHOTO);//打开系统相册
    }

    /**
     * 调用相机拍照
     */
    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);//打开相机
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TAKE_PHOTO:
                // An empty grantResults, which happens when the request is interrupted, is treated
                // as a denial.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    toast.setText("您没有打开相机的权限");
                    toast.show();
                }
                break;
            case CHOOSE_PHOTO:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goPhotoAlbum();
                } else {
                    toast.setText("您没有打开相册的权限");
                    toast.show();
                }
        }
    }

    /****处理图片****/
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Document URIs are resolved through their document id. For the media provider the id
        // looks like "image:42", so id becomes "42" and the selection becomes "_id=42".
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];//解析数字格式的id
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
            //如果是content类型的Uri，普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        // For other document authorities or URI schemes, imagePath stays null, and displayImage
        // shows the failure toast.
        displayImage(imagePath);
    }

    //4.4以下系统处理图片依据的方法
    private void handleImageBeforeKitKat(Intent data) {
        // Before 4.4, the picker returns a plain content URI that can be queried directly.
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath);
    }

    /**
     * 通过Uri和selection获取真实的图片路径
     *
     * @param uri       uri（统一资源标志符）
     * @param selection 选择
     * @return 路径的字符串
     */
    private String getImagePath(Uri uri, String selection) {
        // Returns null when the query gives no cursor, an empty one or one without a DATA column,
        // and otherwise returns the first row's DATA column.
        String path = null;
        // A null projection returns every column, so the DATA column is then looked up by name.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    //展示图片
    private void displayImage(String imagePath) {
        // The file is decoded at full size for the preview, and the same path is handed to the
        // uploader.
        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            setBitmap(bitmap);
            uploadFile = new File(imagePath);
            uploadFile();
        } else {
            toast.setText("获取照片失败");
            toast.show();
        }
    }

    //设置bitmap
    private void setBitmap(Bitmap bitmap) {
        // Uses the same slot mapping as the upload callback, so the preview and the stored URL
        // land in the same slot.
        switch (photoSlot) {
            // With photoSlot still 0, no view is updated.
            case 1:
                ivFront.setImageBitmap(bitmap);
                break;
            case 2:
                ivBack.setImageBitmap(bitmap);
                break;
            case 3:
                ivHand.setImageBitmap(bitmap);
                break;
        }
    }

    //上传文件
    private void uploadFile() {
        loadingDialog.show();
        // Whatever file is picked, it is sent with the "image/jpg" media type.
        HttpUtils.okHttpUploadFile("https://app.example/api/BaseData/UploadFile", uploadFile, null,
                "image/jpg", new CallBackUtil() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // On failure the slot's URL keeps its previous value, so an empty slot
                        // still fails valid().
                        loadingDialog.dismiss();
                        toast.setText("网络异常，请稍后重试");
                        toast.show();
                    }

                    @Override
                    public void onResponse(Object response) {
                        loadingDialog.dismiss();
                        // The raw response text is taken as the photo's URL, in the slot named by
                        // photoSlot when the response arrives.
                        switch (photoSlot) {
                            case 1:
                                frontUrl = response.toString();
                                break;
                            case 2:
                                backUrl = response.toString();
                                break;
                            case 3:
                                handUrl = response.toString();
                                break;
                        }


                    }
                });
    }

    /**
     * Checks run in this order: emergency phone, name, ID number, census, then the front, back and
     * hand-held photo URLs. The first empty one shows its toast and returns false; education is
     * not checked.
     */
    private Boolean valid(RealName realName) {
        if (realName.getEmergency_tel().isEmpty()) {
            toast.setText("请输入紧急联系电话！");
            toast.show();
            return false;
        }
        if (realName.getReal_name().isEmpty()) {
            toast.setText("请输入真实姓名！");
            toast.show();
            return false;
        }
        if (realName.getId_card().isEmpty()) {
            toast.setText("请输入身份证号！");
            toast.show();
            return false;
        }
        if (realName.getCensus().isEmpty()) {
            toast.setText("请输入户籍所在地！");
            toast.show();
            return false;
        }
        if (realName.getCard_face().isEmpty()) {
            toast.setText("请上传身份证正面照片！");
            toast.show();
            return false;
        }
        if (realName.getCard_con().isEmpty()) {
            toast.setText("请上传身份证背面照片！");
            toast.show();
            return false;
        }
        if (realName.getCard_whole().isEmpty()) {
            toast.setText("请上传手持身份证照片！");
            toast.show();
            return false;
        }
        return true;
    }
}
