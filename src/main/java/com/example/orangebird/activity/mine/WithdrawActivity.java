/*
 * Prefills a cash-withdrawal form from the server's Cash record, checks the user's entries in a
 * fixed order, and posts that same Cash object back as the request. getData fills cash and the
 * form fields, and submit does nothing until cash exists. submit writes each field into cash as
 * soon as it passes its check, then compares the amount with the balance. The submit button is
 * disabled while the request is in flight.
 */
package com.example.orangebird.activity.mine;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Cash;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.hjq.xtoast.XToast;

import okhttp3.Call;

public class WithdrawActivity extends BaseActivity {

    private EditText etName;
    private EditText etBank;
    private EditText etCard;
    private EditText etCardConfirm;
    private EditText etAmount;
    private TextView tvTotal;
    private TextView tvPhone;
    private Button btnSubmit;
    private Context context;
    private XToast toast;
    private Gson gson = new Gson();
    /**
     * Both the prefill source and the request body. It stays null until getData gets a non-empty
     * reply.
     */
    private Cash cash;

    @Override
    public int initLayout() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void initView() {
        context = this;
        toast = new XToast(this);
        toast.setView(R.layout.toast_hint);
        toast.setGravity(Gravity.CENTER);
        toast.setDuration(1000);

        etName = findViewById(R.id.et_name);
        etBank = findViewById(R.id.et_bank);
        etCard = findViewById(R.id.et_card);
        etCardConfirm = findViewById(R.id.et_cardConfirm);
        etAmount = findViewById(R.id.et_amount);
        tvTotal = findViewById(R.id.tv_total);
        btnSubmit = findViewById(R.id.btn_submit);
        tvPhone = findViewById(R.id.tv_phone);

        btnSubmit.setOnClickListener(view -> {
            submit();
        });
    }

    @Override
    public void initData() {

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        toast.cancel();
    }

    private void getData() {

        // No loading dialog here. On failure only a toast is shown, cash stays null and the submit
        // button does nothing.
        HttpUtils.okHttpGet("https://api.service.example/api/Mine/Cash", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                toast.setText("网络异常，请稍后重试");
                toast.show();
            }

            @Override
            public void onResponse(Object response) {

                if (!"".equals(response.toString())) {
                    // The reply is written back to JSON and parsed as Cash to get the model class.
                    cash = gson.fromJson(gson.toJson(response), Cash.class);
                    etName.setText(cash.getReal_name());
                    etCard.setText(cash.getBank_card());
                    etBank.setText(cash.getOpen_bank());
                    // String.valueOf shows the double as Java prints it, so a balance of 100 reads
                    // "100.0".
                    tvTotal.setText(String.valueOf(cash.getBalance()));
                    tvPhone.setText(cash.getService_tel());
                }
            }
        });
    }

    private void submit() {

        // cash carries the request, so nothing is done until the prefill has arrived.
        if (cash == null) {
            return;
        }
        // The name is tested before trimming, so "   " passes this check and is then stored as "".
        // Each field passing its check is copied into cash before the next one is tested, so a
        // later failure leaves earlier fields already updated.
        if (etName.getText().toString().isEmpty()) {
            toast.setText("请输入真是姓名!");
            toast.show();
        } else {
            cash.setReal_name(etName.getText().toString().trim());
            if (etBank.getText().toString().isEmpty()) {
                toast.setText("请输入银行名称!");
                toast.show();
            } else {
                cash.setOpen_bank(etBank.getText().toString().trim());
                if (etCard.getText().toString().isEmpty()) {
                    toast.setText("请输入银行卡号!");
                    toast.show();
                } else if (etCardConfirm.getText().toString().isEmpty()) {
                    toast.setText("请输入确认银行卡号!");
                    toast.show();
                } else if (!etCard.getText().toString().trim().equals(etCardConfirm.getText().toString().trim())) {
                    toast.setText("银行卡号不一致，请重新输入!");
                    toast.show();
                } else {
                    cash.setBank_card(etCard.getText().toString().trim());
                    if (etAmount.getText().toString().isEmpty()) {
                        toast.setText("请输入提现金额!");
                        toast.show();
                    } else {
                        // Text that is not a number, such as a lone ".", is refused. The amount is
                        // stored before the balance check.
                        try {
                            cash.setAmount(Double.parseDouble(etAmount.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            toast.setText("请输入正确的提现金额!");
                            toast.show();
                            return;
                        }
                        // Double.parseDouble ignores surrounding whitespace, so this reads the
                        // same value just stored. With a balance of 100, 150 is refused and
                        // exactly 100 is allowed.
                        if (Double.parseDouble(etAmount.getText().toString()) > cash.getBalance()) {
                            toast.setText("提现金额不能大于余额!");
                            toast.show();
                        } else {
                            // One request at a time: the button is enabled again when it fails.
                            btnSubmit.setEnabled(false);
                            HttpUtils.okHttpPostJson("https://api.service.example/api/Mine/ApplyCash", cash, new CallBackUtil() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    btnSubmit.setEnabled(true);
                                    toast.setText("网络异常，请稍后重试");
                                    toast.show();
                                }

                                @Override
                                public void onResponse(Object response) {

                                    // A non-empty reply counts as success and closes the screen;
                                    // an empty one re-enables the button so the user can retry.
                                    if (!"".equals(response.toString())) {
                                        toast.setText("提现成功!");
                                        toast.show();
                                        finish();
                                    } else {
                                        btnSubmit.setEnabled(true);
                                        toast.setText("提现失败!");
                                        toast.show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
