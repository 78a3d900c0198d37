/*
 * Runs a phone-number login: the user agrees to the privacy terms, requests a code, and then sends
 * that code to get a token. initView wires the views, the toast, a one-second-tick countdown and
 * every click handler. initData uses llPrivate, which initView assigns, so it needs initView to
 * have run first; it opens the privacy popup unless "isAgree" is stored as "1". Requesting a code
 * hides the send row and shows the login row, and the shared mobile field carries the number to
 * resends and to the login request. A non-empty login response is saved under "token", then
 * MainActivity opens and this screen finishes.
 */
package com.example.orangebird.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.model.LoginReq;
import com.example.orangebird.model.LoginRes;
import com.example.orangebird.model.Message;
import com.example.orangebird.utils.BaseApplication;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.CommonPopupWindow;
import com.example.orangebird.utils.CommonUtil;
import com.example.orangebird.utils.GeTuiIntentService;
import com.example.orangebird.utils.GeTuiService;
import com.example.orangebird.utils.HttpUtils;
import com.example.orangebird.utils.SharedPreferencesUtil;
import com.hjq.xtoast.XToast;
import com.igexin.sdk.PushManager;

import okhttp3.Call;

public class LoginActivity extends BaseActivity {

    Button btnSend;
    Button btnLogin;
    EditText etPhone;
    EditText etCode;
    CheckBox checkbox;
    private XToast toast;
    TextView tvCount;
    CountDownTimer timer;
    LinearLayout llLogin;
    LinearLayout llSend;
    LinearLayout llPrivate;
    /**
     * Countdown length in milliseconds. The timer reads it only when initView builds the timer, so
     * a later assignment does not change the running timer.
     */
    Integer countTime = 60000;
    /**
     * Number captured by the send button. Resend taps and the login request reuse this value
     * rather than etPhone's current text, so editing the field after sending has no effect.
     */
    String mobile = "";
    Context context;

    TextView  tvService;
    TextView tvPrivate;
    LoadingDialog loadingDialog;
    private CommonPopupWindow popupWindow;
    @Override
    public void initData() {
        if (!"1".equals(SharedPreferencesUtil.getData("isAgree", ""))) {
            // post runs showPop after the current layout pass, so the popup has an attached
            // content view to anchor to.
            llPrivate.post(this::showPop);
        }
    }

    @Override
    public void initView() {
        context=LoginActivity.this;
        SharedPreferencesUtil.getInstance(getBaseContext(),"OrangeBird");
        PushManager.getInstance().initialize(getBaseContext(), GeTuiService.class);//初始GeTui服务
        PushManager.getInstance().registerPushIntentService(getBaseContext(), GeTuiIntentService.class);
        loadingDialog=LoadingDialog.getInstance(LoginActivity.this);
        etPhone =findViewById(R.id.et_phone);
        etCode=findViewById(R.id.et_code);
        tvCount=findViewById(R.id.tv_count);
        btnSend=findViewById(R.id.btn_send);
        btnLogin=findViewById(R.id.btn_login);
        llLogin=findViewById(R.id.ll_login);
        llSend=findViewById(R.id.ll_send);
        checkbox=findViewById(R.id.checkbox);
        llPrivate = findViewById(R.id.ll_private);
        tvService=findViewById(R.id.tv_service);
        tvPrivate=findViewById(R.id.tv_private);

        tvPrivate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        toast = new XToast<>(LoginActivity.this);
        toast.setView(R.layout.toast_hint);
        toast.setGravity(Gravity.CENTER);
        toast.setDuration(1000);

        // Built once and started from getCode, so every successful send request restarts the same
        // timer from the full count.
        timer=new CountDownTimer(countTime,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCount.setVisibility(View.VISIBLE);
                // Keeps tvCount unclickable while ticking, so a resend cannot be asked for until
                // onFinish makes it clickable again.
                tvCount.setClickable(false);
                // Integer division truncates, so millisUntilFinished = 59400 shows "59S".
                tvCount.setText(millisUntilFinished/1000+"S");
            }

            @Override
            public void onFinish() {
                // From here a tap on tvCount calls getCode again with the stored number.
                tvCount.setText("重新发送");
                tvCount.setClickable(true);
                countTime=60000;
            }
        };

        // The empty-number check runs before the consent check, so with both missing only the
        // number prompt shows. Once both pass, the rows switch at once, without waiting for the
        // send-code reply.
        btnSend.setOnClickListener(view -> {
            mobile=etPhone.getText().toString().trim();
            if(mobile.isEmpty()){
                toast.setText("请先输入手机号!");
                toast.show();
            }else if (!checkbox.isChecked()){
                toast.setText("请先同意隐私协议!");
                toast.show();
            } else {
                getCode(mobile);
                // Nothing in this class shows the send row again, so the user cannot go back and
                // change the number on this screen.
                btnLogin.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                llLogin.setVisibility(View.VISIBLE);
                llSend.setVisibility(View.GONE);
                llPrivate.setVisibility(View.GONE);
            }
        });
        tvCount.setOnClickListener(view -> {
            getCode(mobile);
        });
        // An empty code is rejected without a request. Otherwise the request carries the stored
        // mobile, the typed code and BaseApplication.cid.
        btnLogin.setOnClickListener(view -> {
            String webCode=etCode.getText().toString().trim();
            if(webCode.isEmpty()){
                toast.setText("请先输入验证码!");
                toast.show();
            }else {
                LoginReq loginReq=new LoginReq();
                loginReq.setMobile(mobile);
                loginReq.setCheck_code(webCode);
                loginReq.setClient_id(BaseApplication.cid);
                loadingDialog.show();
                // The loading dialog is dismissed on either answer. A failure is told, and the
                // user can tap login again.
                HttpUtils.okHttpPostJson("https://service.example/api/Mine/Login",loginReq,new CallBackUtil<LoginRes>(){

                    @Override
                    public void onResponse(Object response) {
                        loadingDialog.dismiss();
                        // If the response's string form is empty, the user stays here with the
                        // dialog closed and sees no message.
                        if(!"".equals(response.toString())){
                            // The response object itself is stored as the token, before the next
                            // screen opens.
                            SharedPreferencesUtil.putData("token", response);
                            gotoActivity(MainActivity.class);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        loadingDialog.dismiss();
                        toast.setText("网络异常，请稍后重试");
                        toast.show();
                    }
                });
            }
        });

        // The popup's two link spans open these same pages, passing the address to WebViewActivity
        // through the "Url" extra.
        tvPrivate.setOnClickListener(view -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("Url", "https://service.example/Home/Conceal");
            startActivity(intent);
        });

        tvService.setOnClickListener(view -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("Url","https://service.example/Home/Agress");
            startActivity(intent);
        });
    }

    /**
     * Starts the resend countdown only after the server answers. A failed send is told and shows
     * tvCount's resend text, so the user can send again.
     */
    private void getCode(String mobile) {
        Message message=new Message();
        message.setMobile(mobile);
        HttpUtils.okHttpPostJson("https://service.example/api/Mine/SendCode",message,new CallBackUtil(){
            @Override
            public void onResponse(Object response) {
                // Starts the countdown on any answer, whatever the response body holds.
                timer.start();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                toast.setText("网络异常，请稍后重试");
                toast.show();
                tvCount.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_login;
    }

    /**
     * Cancelling stops further onTick and onFinish calls from touching tvCount after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * The guard stops a second popup from opening while one is already showing.
     */
    private void showPop() {
        if (popupWindow != null&&popupWindow.isShowing()) {
            return;
        }
        // This copy is inflated only to measure its height. The builder inflates its own view from
        // the same layout id, so upView is never the view on screen.
        View upView = LayoutInflater.from(context).inflate(R.layout.popup_private, null);
        //测量View的宽高
        CommonUtil.measureWidthAndHeight(upView);

        // Full width with the measured height, and the background dimmed to level 0.5.
        popupWindow = new CommonPopupWindow.Builder(context).setView(R.layout.popup_private)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.AnimHorizontal)
                .setViewOnclickListener((view, position) -> {
                    TextView tv_disagree,tv_agree,tv_content;
                    tv_disagree=view.findViewById(R.id.tv_disagree);
                    tv_agree=view.findViewById(R.id.tv_agree);
                    tv_content=view.findViewById(R.id.tv_privateContent);
                    SpannableString spannableIntro = new SpannableString("为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。请您务必谨慎阅读、充分理解");
                    SpannableString spannableAgreement = new SpannableString("《用户协议》");

                    SpannableString spannableAnd = new SpannableString("和");

                    SpannableString spannablePrivacy = new SpannableString("《隐私政策》");

                    SpannableString spannableEnd = new SpannableString("各条款。如您不同意内容中的任何一条款，您应立即停止使用本应用服务。如您同意，请点击“同意”开始接受我们的服务。");
                    spannableIntro.setSpan(new ForegroundColorSpan(Color.GRAY),0,82,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // updateDrawState is overridden without calling super, so the link draws only
                    // in blue and skips ClickableSpan's default underline. The span covers all six
                    // characters of the bracketed title, indices 0 to 6.
                    spannableAgreement .setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(Color.BLUE);
                        }

                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("Url","https://service.example/Home/Agress");
                            startActivity(intent);
                        }
                    }, 0, 6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableAnd.setSpan(new ForegroundColorSpan(Color.GRAY),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannablePrivacy .setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(Color.BLUE);
                        }

                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("Url", "https://service.example/Home/Conceal");
                            startActivity(intent);
                        }
                    }, 0, 6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableEnd.setSpan(new ForegroundColorSpan(Color.GRAY),0,55,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tv_content.append(spannableIntro);
                    tv_content.append(spannableAgreement);
                    tv_content.append(spannableAnd);
                    tv_content.append(spannablePrivacy);
                    tv_content.append(spannableEnd);
                    // Without LinkMovementMethod the TextView would not pass taps on to the
                    // ClickableSpans.
                    tv_content.setMovementMethod(LinkMovementMethod.getInstance());

                    // Storing "0" makes initData show the popup again on the next launch. Clearing
                    // the checkbox makes the send button refuse until the user consents.
                    tv_disagree.setOnClickListener(view1 -> {
                        checkbox.setChecked(false);
                        SharedPreferencesUtil.putData("isAgree", "0");
                        popupWindow.dismiss();
                    });
                    // Storing "1" stops the popup on later launches, and checking the box lets the
                    // send button's consent check pass.
                    tv_agree.setOnClickListener(view1 -> {
                        checkbox.setChecked(true);
                        SharedPreferencesUtil.putData("isAgree", "1");
                        popupWindow.dismiss();
                    });

                })
                .create();
        // Centred over the activity's content view; initData's post ensures that view is attached.
        popupWindow.showAtLocation(this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

}
