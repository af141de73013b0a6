/*
 * Shows the images of one contract, looked up by the receipt number passed in the "receipt_number"
 * extra. onCreate queues a POST for the image list, then init finds the views and wires the
 * listeners. When the reply arrives, parseDate fills cilist, sets the GridView adapter and sizes
 * the bitmaps cache to match. Grid cells load thumbnails through BitmapUtils, while tapping a cell
 * fetches the full bitmap on a worker thread, caches it by position and hands it to handler, which
 * opens a full-screen zoomable dialog.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.ContractPhoto;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.view.ZoomImageView;

import java.io.IOException;
import java.util.ArrayList;

// 合同图片界面
public class LookContractPhoto extends Activity {
    RelativeLayout show_photo_return;
    private GridView take_photo_gView; // 显示合同图片 集合
    private Button take_photo_compelete;
    BitmapUtils utils; // 图片工具类，将图片集合的url地址传进虚拟的imageview 里

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        String receipt_number = getIntent().getStringExtra("receipt_number");
        // The request is only queued here; its callback reaches take_photo_gView through
        // parseDate, and init assigns that view.
        getDateFromServer(receipt_number); // 根据 合同号 从服务器获得合同图片的集合
        init();
    }   // onCreate( );

    //    首先从服务器获取相片url集合，然后在GridView中加载
    private void init() {
        show_photo_return = (RelativeLayout) findViewById(R.id.show_photo_return); // 返回按钮
        take_photo_gView = (GridView) findViewById(R.id.take_photo_gView);
        take_photo_compelete = (Button) findViewById(R.id.take_photo_compelete);
        // 使用图片加载器展示图片
        utils = new BitmapUtils(this);
        // 隐藏按钮
        take_photo_compelete.setVisibility(View.GONE); // 隐藏按钮
        onclick();
    }

    //    点击返回，点击某张图片显示该图片
    private void onclick() {
        show_photo_return.setOnClickListener(new OnClickListener() { // 返回

            @Override
            public void onClick(View v) {
                finish(); // 结束当前 activity
            }
        });

        take_photo_gView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, //点击时 显示对应图片
                                    final int position, long arg3) {
                // bitmaps is allocated in parseDate together with the adapter, so it exists
                // whenever there are cells to tap; a null slot means that image has not been
                // fetched yet.
                if (bitmaps[position] == null) { // 如果当前位置没 图片信息
                    // 则执行子线程加载图片，点击才显示图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 当前线程实现
                            try {
                                // 调用自定义的静态方法，getBitmap() 由url得到图片
                                bitmaps[position] = ZoomImageView.getBitmap("https://app.example/newHouse"
                                        + cilist.get(position).getUrl());

                                bitmap = bitmaps[position];
                                Message message = Message.obtain();
                                message.obj = bitmap;
                                // 发消息
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An empty message carries a null obj, which handleMessage treats
                                // as a failed download.
                                handler.sendMessage(Message.obtain()); // 没有图片：提示网络异常
                            }
                        }
                    }).start();
                } else { // 如果当前 图片信息 存在 则直接显示图片
                    bitmap = bitmaps[position];
                    showPicDialog(); // 显示图片弹窗
                }

            }
        });
    }

    /**
     * Created during field initialization, so it runs on the main thread; the dialog and the toast
     * are therefore built there rather than on the download thread.
     */
    private Handler handler = new Handler() { // 接收消息
        public void handleMessage(Message msg) {
            bitmap = (Bitmap) msg.obj; // 实例化当前图片成员; 已经得到（网络）图片
            // If the activity is finishing, no dialog opens, but the bitmap stays cached in
            // bitmaps.
            if (bitmap != null && !isFinishing()) { // 存在，且界面未退出
                showPicDialog(); // 显示图片弹窗
            } else if (bitmap == null) { // 下载失败
                Toast.makeText(LookContractPhoto.this, "网络异常！！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shared by the click handler, the worker thread and handler; showPicDialog displays whatever
     * this field holds when it is called.
     */
    Bitmap bitmap;

    // 获得了 该图片信息，把显示图片展示给用户（可取消）
    private void showPicDialog() { // 显示图片弹窗

        final Dialog window = new Dialog(
                LookContractPhoto.this, R.style.MyDialog2);
        View view = View.inflate(LookContractPhoto.this,
                R.layout.show_image, null);
        Button photo_cancel = (Button) view
                .findViewById(R.id.photo_cancel); // 取消按钮

        Button photo_delete = (Button) view
                .findViewById(R.id.photo_delete); // 删除图片按钮

        ZoomImageView imageView = (ZoomImageView) view
                .findViewById(R.id.imageView); // 显示图片

        // show_image also contains a delete button; it is hidden here, so cancel is the only
        // action.
        photo_delete.setVisibility(View.GONE); // 隐藏删除按钮
        window.setContentView(view); // 设置界面布局

        window.show(); // 显示对话框
        // 自定义宽度
        DialogSizeUtli.dialogSize(window, 1.0, 1.0);

        imageView.setImage(bitmap);
        // 取消
        photo_cancel.setOnClickListener(new OnClickListener() { // 取消查看图片

            @Override
            public void onClick(View v) {
                window.dismiss(); // 关闭
            }
        });

        // 删除按钮 隐藏，暂不用写 删除按钮 监听事件
    }// showPicDialog()

    GridViewAdapter adapter; // 合同图片 适配器
    private ArrayList<ContractPhoto> cilist = new ArrayList<>(); // 存放合同相片的 url
    private Bitmap[] bitmaps; // 存放 合同图片

    // 获得图片 url 集合
    protected void getDateFromServer(String receipt) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("receipt", receipt); // 合同的 receipt
        utils.send(HttpRequest.HttpMethod.POST,
                "https://app.example/newHouse/servlet/FindContractImgServlet", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        e.printStackTrace();
                        Toast.makeText(LookContractPhoto.this, "网络异常！！", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // 解析数据并放入适配器对象
                        parseDate(arg0.result);
                    }
                });
    }

    /**
     * Replaces cilist with the server list and resets bitmaps to one empty slot per image, so the
     * grid positions and cache indices line up; for example, 3 images give positions 0 to 2.
     */
    protected void parseDate(String result) { // 解析 cilist [相片集合:url]

        Gson gson = new Gson();
        InfoList infoList = gson.fromJson(result, InfoList.class);
        cilist = infoList.cilist;
        adapter = new GridViewAdapter(); //适配器
        take_photo_gView.setAdapter(adapter); //设置适配器
        bitmaps = new Bitmap[cilist.size()];
    }

    public class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cilist.size();
        }

        /**
         * getItem and getItemId return fixed values; the grid click handler uses only position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) { // 图片容器

            /**
             * 每一项加载 gridviewitem 布局，内部提供 ImageView；
             * 用 BitmapUtils 把网络图片加载到 ImageView
             */

            View view = View.inflate(LookContractPhoto.this, R.layout.gridviewitem, null); // 获得一个自定义view
            ImageView photo_iv = (ImageView) view.findViewById(R.id.photo_iv); //     虚拟的imageview

            // BitmapUtils loads these thumbnails straight into the cell's ImageView; they are
            // separate from the full-size bitmaps cache used by the dialog.
            utils.display(photo_iv , "https://app.example/newHouse" + cilist.get(position).getUrl()); // 加载网络图片

            return view;
        }

    }
}
