/*
 * Shows one closed contract, passed in as a serialized DetailsOfContract extra together with a
 * state string. onCreate decodes the JSON held inside doc.json into the client list. init then
 * copies every contract field into its TextView, gives the client list to ClientAdapter and wires
 * the buttons. The apply-modify button works only when the stored phone matches
 * doc.zhuchangnumber; after a confirm dialog, getDateFromServer posts the change request with
 * paystate "222" and, on success, pushes a notice to the agent phone in doc.manager. The two call
 * buttons open bottom dialogs that dial the agent or the salesman, and the photo button passes
 * doc.receipt to LookContractPhoto.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asa.pushpush.utils.PushUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.ClientSubmit;
import com.melvenix.managerhome.domain.DetailsOfContract;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.view.UnMoveListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 显示 成交合同的详细信息
 */
public class DetailContractActivity extends Activity implements
        OnClickListener {

    /**
     * Display fields, each filled once in init straight from the matching DetailsOfContract
     * string, with no formatting applied.
     */
    TextView source, //渠道来源
            receipt_number, // 收据号
            transaction,    //成交人
            transaction_money, // 成交金额
            group_money,    // 综合费
            area,   // 面积
            room_number,    // 房号
            house_type, //户型
            pay,    // 付款方式
            subscripbe_time, // 认购时间
            sign_time, // 签约时间
            commission,     // 经纪人佣金
            house_name, // 楼盘名称
            distribution_company,   // 分销公司
            distribution_agent, // 主场分销员
            cash_prize1,        // 主场分销员 现金奖励
            commission2,        // 案场分销员 佣金
            cash_prize2,        // 案场分销员 现金奖励
            yewuyuan,           // 认购时 业务员 名字
            yewuyuan_company;   // 认购时 业务员 所属公司
    Button apply_modify, // 申请合同修改（成功后推送消息给经纪人）
            call_salesman, // 拨打业务员电话
            call_agent, // 拨打经纪人电话
            detial_look_photo; // 点击跳转到合同图片页面
    RelativeLayout manage_returnbtn; // 返回
    UnMoveListView customer_message_list;// 客户信息
    /**
     * Rows for ClientAdapter, taken from the JSON inside doc rather than from a separate extra; it
     * must be set before init attaches the adapter, because getCount reads its size.
     */
    private ArrayList<ClientSubmit> csList; //客户信息 集合
    private DetailsOfContract doc;  // 全部合同详情信息 实体类
    /**
     * Compared with "222" in init; the same literal is posted as paystate when a change is
     * requested from this screen.
     */
    String state; // 状态，为 222 时不可申请修改
    ClientAdapter clientAdapter;// 适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contract);
        Intent intent = getIntent();
        // doc must be read first, because its json field is parsed next and csList has to exist
        // before init builds the list.
        doc = (DetailsOfContract) intent.getSerializableExtra("doc");//合同详情信息 实体类
        state = intent.getStringExtra("state");// 状态
        Gson gson = new Gson();
        // doc.json holds a second JSON document, and only its csList part is kept here.
        InfoList infoList = gson.fromJson(doc.json, InfoList.class);
        csList = infoList.csList; // 客户信息 集合
        init();
    }

    private void init() {
        // 初始化控件 —— 即在 Activity 中把xml界面 相对应的 TextView 轻机组控件 拿到
        house_name = (TextView) findViewById(R.id.house_name);  // 楼盘名称
        distribution_company = (TextView) findViewById(R.id.distribution_company); // 分销公司
        distribution_agent = (TextView) findViewById(R.id.distribution_agent); // 主场分销员
        transaction = (TextView) findViewById(R.id.transaction); // 成交人
        yewuyuan_company = (TextView) findViewById(R.id.yewuyuan_company);// 业务员所属公司
        yewuyuan = (TextView) findViewById(R.id.yewuyuan);// 业务员
        customer_message_list = (UnMoveListView) findViewById(R.id.customer_message); // 客户
        manage_returnbtn = (RelativeLayout) findViewById(R.id.manage_return);  // 返回按钮
        source = (TextView) findViewById(R.id.source);// 渠道来源
        receipt_number = (TextView) findViewById(R.id.receipt_number); // 成交号 收据号
        transaction_money = (TextView) findViewById(R.id.transaction_money);// 成交金额
        group_money = (TextView) findViewById(R.id.group_money); // 综合费
        area = (TextView) findViewById(R.id.area);// 面积
        room_number = (TextView) findViewById(R.id.room_number);// 房号 合同地址
        house_type = (TextView) findViewById(R.id.house_type);// 户型
        pay = (TextView) findViewById(R.id.pay);// 付款方式
        subscripbe_time = (TextView) findViewById(R.id.subscripbe_time); // 认购时间
        sign_time = (TextView) findViewById(R.id.sign_time);// 签约时间
        commission = (TextView) findViewById(R.id.commission);// 经纪人佣金
        cash_prize1 = (TextView) findViewById(R.id.cash_prize1);    // 主场分销员 现金奖励
        commission2 = (TextView) findViewById(R.id.commission2); // 案场分销员 佣金
        cash_prize2 = (TextView) findViewById(R.id.cash_prize2);// 案场分销员 现金奖励
        apply_modify = (Button) findViewById(R.id.apply_modify);// 申请修改合同
        call_salesman = (Button) findViewById(R.id.call_salesman);// 拨打 业务员 电话
        call_agent = (Button) findViewById(R.id.call_agent);// 拨打 经纪人 电话
        detial_look_photo = (Button) findViewById(R.id.detial_look_photo); //查看 图片合同
        // 赋值
        source.setText(doc.clientfrom);
        receipt_number.setText(doc.receipt);
        transaction.setText(doc.managername);
        transaction_money.setText(doc.totalprice);
        group_money.setText(doc.serverprice);
        area.setText(doc.AREA);
        room_number.setText(doc.address);
        house_type.setText(doc.TYPE);
        pay.setText(doc.paytype);
        subscripbe_time.setText(doc.suretime);
        sign_time.setText(doc.paytime);
        commission.setText(doc.moneytomanager);
        house_name.setText(doc.house);
        distribution_company.setText(doc.distributionCompany);
        distribution_agent.setText(doc.zhuchangname);
        cash_prize1.setText(doc.cash_prize1);
        commission2.setText(doc.commission2);
        cash_prize2.setText(doc.cash_prize2);
        yewuyuan.setText(doc.username);
        yewuyuan_company.setText(doc.company);
        // One row per csList entry, built by ClientAdapter.getView inside the UnMoveListView.
        clientAdapter = new ClientAdapter(); // 显示 成交客户资料
        customer_message_list.setAdapter(clientAdapter);
        // 点击事件
        apply_modify.setOnClickListener(this); // 申请修改 成交合同
        call_agent.setOnClickListener(this); // 打经纪人的电话
        call_salesman.setOnClickListener(this); // 打业务员电话
        // A contract whose incoming state already equals "222", the paystate this screen itself
        // posts, gets no apply-modify button at all.
        if (state.equals("222")) { // 如果状态等于 222 则不可点击 申请修改 成交合同 按钮
            apply_modify.setVisibility(View.GONE);
        }
        // Only the receipt number goes to the photo screen; LookContractPhoto uses it to ask the
        // server for the image list.
        detial_look_photo.setOnClickListener(new OnClickListener() { // 查看成交合同图片
            // 合同号： doc.receipt 传给 合同相片的 Activity
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailContractActivity.this,
                        LookContractPhoto.class);
                intent.putExtra("receipt_number", doc.receipt);
                startActivity(intent);

            }
        });
        manage_returnbtn.setOnClickListener(new OnClickListener() { // 返回 成交页面

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }   // init() method

    /**
     * These four fields are shared by the dialog branches in onClick. dialog is reassigned on
     * every call-button press, and its cancel listeners dismiss whatever dialog the field holds at
     * click time.
     */
    Dialog dialog; // 弹窗
    Display display; // 屏幕
    WindowManager windowManager;// 窗口管理
    LayoutParams layoutParams;// 布局属性

    /**
     * Handles only the three buttons registered with this in init; detial_look_photo and the
     * return layout have their own listeners and never reach here.
     */
    @Override
    public void onClick(View v) { // 点击不同按钮
        switch (v.getId()) { // 当id 为 apply_modify 即点击 申请修改成交合同
            case R.id.apply_modify:
                //去申请修改成交合同的同时，判断是不是主场分销员 ，用主场分销员手机号码判断
                if (doc.zhuchangnumber.trim().equals(PrefUtils.getString(
                        DetailContractActivity.this, "phone", ""))) {

                    // 如果打开当先页面的是 分销员 即主场分销员

					/*
					 *
					 * 弹窗 申请 修改合同
					 */
                    Dialog applyDialog = new Dialog(
                            DetailContractActivity.this, R.style.MyDialog2);

                    applyDialog.setContentView(R.layout.my_dialog);
                    TextView dialog_message = (TextView) applyDialog.findViewById(R.id.message);
                    dialog_message.setText("确定申请修改合同吗 ？");

                    applyDialog.findViewById(R.id.dialog_button_ok).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The record string is a fixed label, a space, the getTime
                                    // timestamp, a space and the saved user name; the order id and
                                    // the literal "222" go along as separate form fields.
                                    getDateFromServer(
                                            "https://app.example/newHouse/servlet/UpdateContract",
                                            doc.order_id,
                                            "222",
                                            "申请合同修改 " + getTime()
                                                    + " "
                                                    + PrefUtils.getString(
                                                    DetailContractActivity.this,
                                                    "username", ""));
                                    // The dialog closes and the activity finishes as soon as the
                                    // request is queued, so the push and the result toast in the
                                    // callback run after the screen has begun closing.
                                    applyDialog.dismiss();
                                    finish();

                                }
                            });
                    applyDialog // 取消
                            .findViewById(R.id.dialog_button_cancel)
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    applyDialog.dismiss();
                                }
                            });


                    applyDialog.show();
                    // 自定义 并调整弹窗宽度
                    windowManager = applyDialog.getWindow()
                            .getWindowManager();

                    display = windowManager.getDefaultDisplay();

                    layoutParams = applyDialog.getWindow().getAttributes();
                    // The width is 80% of the display width, truncated to int; for example, 1080
                    // px gives 864.
                    layoutParams.width = (int) (display.getWidth() * 0.8);// 定义宽度
                    applyDialog.getWindow().setAttributes(layoutParams);

                } else {

                    // 如果打开当先页面的不是 分销员 则弹 toast 消息
                    Toast.makeText(DetailContractActivity.this, "你没有修改此合同的权限",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.call_agent: // 拨打经纪人 电话
                // The agent dialog uses layout my_dialog2 and is filled below from
                // doc.managername, doc.manager as the phone, and doc.managerCompany.
                dialog = new Dialog(DetailContractActivity.this,
                        R.style.MyDialog2);
                View view = View.inflate(DetailContractActivity.this,
                        R.layout.my_dialog2, null);
                Button cancal_dialog = (Button) view
                        .findViewById(R.id.cancal_dialog_btn);
                TextView username_dialog = (TextView) view
                        .findViewById(R.id.username_dialog);
                TextView phone_dialog = (TextView) view
                        .findViewById(R.id.phone_dialog);
                TextView company_dialog = (TextView) view
                        .findViewById(R.id.company_dialog);
                LinearLayout call_user = (LinearLayout) view
                        .findViewById(R.id.call_user);

                dialog.setContentView(view);
                dialog.show();
                // 让弹窗里的控件都显示在对话框最底部
                // 自定义 并调整弹窗宽度
                windowManager = dialog.getWindow().getWindowManager();

                display = windowManager.getDefaultDisplay();

                layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = (int) (display.getWidth() * 0.8);// 定义宽度
                // With bottom gravity, y = 40 lifts the dialog 40 px above the bottom edge; the
                // width is 80% of the display, as in the apply dialog.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                layoutParams.y = 40; // y轴高度偏移量

                dialog.getWindow().setAttributes(layoutParams);

                username_dialog.setText(doc.managername);
                phone_dialog.setText(doc.manager);
                company_dialog.setText(doc.managerCompany);

                cancal_dialog.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                // 如果点击电话 dialog 显示布局，则直接调用手机电话打给该号码
                call_user.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // ACTION_CALL dials immediately, without the dialer confirmation, and
                        // needs the CALL_PHONE permission; the number is appended to "tel:"
                        // exactly as stored.
                        Intent intent_call = new Intent();
                        intent_call.setAction(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + doc.manager);
                        intent_call.setData(data);
                        startActivity(intent_call);
                    }
                });

                break;
            // Same flow as call_agent, but it shows the salesman name, doc.yewuyuannumber and
            // doc.company, and it dials doc.yewuyuannumber.
            case R.id.call_salesman:

                dialog = new Dialog(DetailContractActivity.this,
                        R.style.MyDialog2);
                View view2 = View.inflate(DetailContractActivity.this,
                        R.layout.my_dialog2, null);
                Button cancal_dialog2 = (Button) view2
                        .findViewById(R.id.cancal_dialog_btn);
                TextView username_dialog2 = (TextView) view2
                        .findViewById(R.id.username_dialog);
                TextView phone_dialog2 = (TextView) view2
                        .findViewById(R.id.phone_dialog);

                final TextView company_dialog2 = (TextView) view2
                        .findViewById(R.id.company_dialog);
                LinearLayout call_user2 = (LinearLayout) view2
                        .findViewById(R.id.call_user);



                dialog.setContentView(view2);
                dialog.show();
                // 让弹窗里的控件都显示在对话框最底部
                // 自定义 并调整弹窗宽度
                windowManager = dialog.getWindow().getWindowManager();

                display = windowManager.getDefaultDisplay();

                layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = (int) (display.getWidth() * 0.8);// 定义宽度
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                layoutParams.y = 40; // y轴高度偏移量

                dialog.getWindow().setAttributes(layoutParams);

                username_dialog2.setText(doc.username);
                phone_dialog2.setText(doc.yewuyuannumber);
                // 填写业务员所在公司
                company_dialog2.setText(doc.company);

                cancal_dialog2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                call_user2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent_call = new Intent();
                        intent_call.setAction(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + doc.yewuyuannumber);
                        intent_call.setData(data);
                        startActivity(intent_call);
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * push_user_id and this_user_id are assigned only in the success callback of
     * getDateFromServer; urlpush is the endpoint passed to PushUtils.
     */
    private String push_user_id = "";
    private String this_user_id = "";
    private String urlpush = "https://app.example/nhpush/servlet/AddServlet";

    /**
     * Posts order_id, paystate and record as form fields to url. On failure it logs and shows a
     * network toast; on success it pushes a notice to the agent and then shows the server reply.
     */
    protected void getDateFromServer(String url, int order_id, String paystate,
                                     String record) {

		/*
		 * 申请修改 合同
		 */

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // order_id + "" turns the int into its decimal string; for example, 57 becomes "57".
        params.addBodyParameter("order_id", order_id + ""); // 合同的 order_id
        params.addBodyParameter("paystate", paystate);
        params.addBodyParameter("record", record);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        Toast.makeText(DetailContractActivity.this, "网络异常！！",
                                Toast.LENGTH_SHORT).show();

                        System.out.println(arg1);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
						/*
						 * 推送消息通知经纪人
						 */


                        push_user_id =doc.manager;// 经纪人的电话
                        // Sender and receiver are both identified by phone number: the stored
                        // "phone" sends and doc.manager receives. The push goes out for any
                        // successful HTTP response, whatever text arg0.result holds.
                        this_user_id = PrefUtils.getString(DetailContractActivity.this, "phone", "");

                        PushUtils.pushInfom(
                                DetailContractActivity.this,
                                urlpush,
                                push_user_id,
                                this_user_id,
                                "案场："
                                        + PrefUtils.getString(
                                        DetailContractActivity.this,
                                        "username", "") + "@"+doc.house+"申请修改合同"
                        );

                        // arg0.result is the raw response body, shown unchanged.
                        Toast.makeText(DetailContractActivity.this,
                                arg0.result, Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Formats the device's current local time as yyyy-MM-dd HH:mm:ss with 24-hour hours; for
     * example, 9:05:03 in the morning appears as "09:05:03" after the date. A new formatter is
     * built on every call.
     */
    public String getTime() { // 获得当前 时间

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date data = new Date();
        String newTime = simpleDateFormat.format(data);
        return newTime;
    }

    // 自定义 客户 适配器
    public class ClientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return csList.size();
        }

        @Override
        public Object getItem(int position) {
            return csList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        /* 动态加载数据 */
            View view = View.inflate(DetailContractActivity.this,
                    R.layout.client_message1, null);
            TextView customer_name = (TextView) view
                    .findViewById(R.id.customer_name);
            TextView customer_phone = (TextView) view
                    .findViewById(R.id.customer_phone);
            TextView certificates = (TextView) view
                    .findViewById(R.id.certificates);
            TextView number = (TextView) view.findViewById(R.id.number);
            TextView client = (TextView) view.findViewById(R.id.client);


            // Rows are numbered from 1; for example, position 0 shows "客户1".
            client.setText("客户" + (position + 1));
            customer_name.setText(csList.get(position).name);
            customer_phone
                    .setText(csList.get(position).phone);
            certificates
                    .setText(csList.get(position).certificate);
            number.setText(csList.get(position).certificate_number);

            return view;
        }
    }

}
