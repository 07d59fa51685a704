/*
 * Shows the user's invite code and an invite count out of 2, and lets the user share or copy the
 * code. onViewCreated wires the views and then calls getInviteInfo. That method sends a signed GET
 * request with OkHttp and, on a background thread, replaces the shared inviteInfo object with the
 * response's "info" object. A Handler then refreshes the code and count views on the thread that
 * created it. share and copyCode read the code from the same inviteInfo, so before a response
 * arrives they see the empty initial object.
 */
package com.velvotro.project.calendar.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.CommonUtils;
import com.velvotro.project.calendar.utils.DeviceIdUtils;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.security.MD5;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.view.Title1;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InviteFragment extends BaseFragment {

  private View mView;
  private Title1 title;
  private View inviteButtonView;
  private TextView codeView;
  private TextView countView;
  private QMUIRoundButton copyButtonView;

  /**
   * Starts empty, so reads made before any response return null or 0 instead of failing; it is
   * replaced as a whole, never merged.
   */
  private JSONObject inviteInfo = new JSONObject();
  /**
   * Created on the first request and reused after that.
   */
  private OkHttpClient okHttpClient;

  @Override
  public View onFirstCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_invite, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mView = view;
    // initView must run first so codeView and countView exist when the Handler writes to them.
    initView();
    getInviteInfo();
  }

  // 初始化视图
  private void initView() {
    title = mView.findViewById(R.id.title_id);
    inviteButtonView = mView.findViewById(R.id.invite_button);
    codeView = mView.findViewById(R.id.code);
    countView = mView.findViewById(R.id.count);
    copyButtonView = mView.findViewById(R.id.copy_button);

    title.setOnLeftImageClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    title.setLeftImage(R.drawable.settings_back);
    title.setTitle(R.string.setting_invite);
    title.getTitle().setTextColor(getResources().getColor(android.R.color.black));
    title.setRightImage(R.drawable.bg_transparent);

    inviteButtonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        share();
      }
    });

    copyButtonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        copyCode();
      }
    });
  }

  /**
   * Any failure is caught and printed. Before the code loads, inviteCode is null and the
   * concatenation puts the text "null" into the message.
   */
  public void share() {
    try {
      String inviteCode = inviteInfo.getString("inviteCode");
      Intent share_intent = new Intent(Intent.ACTION_SEND);
      share_intent.setType("text/plain");// 设置分享内容的类型
      // 分享的内容
      share_intent.putExtra(Intent.EXTRA_TEXT, "邀请您使用“我的倒计时”，在APP设置中输入邀请码：" + inviteCode + "，帮我解锁高级功能~");
      share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      share_intent = Intent.createChooser(share_intent, "前往邀请");
      getActivity().startActivity(share_intent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void copyCode() {
    String inviteCode = inviteInfo.getString("inviteCode");
    //获取剪贴板管理器
    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    // 创建普通字符型ClipData
    ClipData mClipData = ClipData.newPlainText("邀请码", inviteCode);
    // 将ClipData内容放到系统剪贴板里。
    cm.setPrimaryClip(mClipData);
    QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
        .setTipWord("邀请码复制成功")
        .create();
    tipDialog.show();
    // The tip closes 1500 ms later through the root view's message queue.
    mView.postDelayed(new Runnable() {
      @Override
      public void run() {
        tipDialog.dismiss();
      }
    }, 1500);
  }

  private void getInviteInfo() {
    try {
      String appName = getString(R.string.app_name);
      String deviceId = DeviceIdUtils.getDeviceId(getContext());
      // Whole seconds since the epoch; for example, 1700000000123 ms becomes "1700000000".
      String timestamp = String.valueOf(new Date().getTime() / 1000);
      String appVersion = AppUtils.getAppVersionName(InviteFragment.this.getContext());
      // The signature is the MD5 of deviceId, a fixed string and the timestamp joined in that
      // order, and the same timestamp is also sent as its own parameter.
      String signBefore = deviceId + "SIGN_SALT_PLACEHOLDER" + timestamp;
      String sign = MD5.encode(signBefore);
      // TreeMap hands queryParams the keys in sorted order: app, device, deviceId, osVer,
      // platform, sign, timestamp, version.
      Map<String, String> data = new TreeMap<>();
      data.put("app", appName);
      data.put("deviceId", deviceId);
      data.put("device", Build.MODEL);
      data.put("osVer", Build.VERSION.RELEASE);
      data.put("platform", "android");
      data.put("timestamp", timestamp);
      data.put("version", appVersion);
      data.put("sign", sign);
      String queryParams = CommonUtils.queryParams(data);
      String uri = "https://api.service.example/app-invite/info?" + queryParams;

      if (this.okHttpClient == null) {
        this.okHttpClient = new OkHttpClient();
      }
      // 创建Request
      Request request = new Request.Builder().url(uri).build();
      Call call = this.okHttpClient.newCall(request);
      // The no-argument Handler binds to the looper of the creating thread, here the main one, so
      // handleMessage can touch views while onResponse runs on an OkHttp worker thread.
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          // 1 is the only message sent. getIntValue yields 0 when inviteCount is missing, which
          // shows as "0/2".
          if (msg.what == 1) {
            String inviteCode = inviteInfo.getString("inviteCode");
            int inviteCount = inviteInfo.getIntValue("inviteCount");
            InviteFragment.this.codeView.setText(inviteCode);
            InviteFragment.this.countView.setText(inviteCount + "/2");
          }
        }
      };
      call.enqueue(new Callback() {
        //请求失败执行的方法
        @Override
        public void onFailure(Call call, IOException e) {
          // Failures are only logged, and the views keep whatever text they had.
          Log.d("getInviteInfo", "onFailure: ", e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          // 解析返回值
          String res = response.body().string();
          // An empty body is skipped, and a body that does not parse is caught below. A response
          // without "info" keeps the previous inviteInfo but still triggers a refresh.
          if (!res.isEmpty()) {
            try {
              JSONObject result = JSON.parseObject(res);
              String infoData = result.getString("info");
              if (infoData != null) {
                InviteFragment.this.inviteInfo = JSONObject.parseObject(infoData);
              }
              Message message = new Message();
              message.what = 1;
              handler.sendMessage(message);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
