/*
 * Help screen that lists fixed question and answer pairs in a vertical list using item_faq rows.
 * Pressing the close button behaves exactly like pressing back.
 */
package com.jalrotro.kommander.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;

import java.util.Arrays;

public class FaqActivity extends BaseActivity {

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    QuickAdapter<String[]> mAdapter;

    @Override
    public void initView() {
        // faq is filled by its field initializer when the object is constructed, before onCreate
        // calls initView, even though it is declared further down. Arrays.asList gives a
        // fixed-size list backed by that array.
        mAdapter = new QuickAdapter<String[]>(R.layout.item_faq, Arrays.asList(faq)) {
            @Override
            protected void convert(VHolder helper, String[] item) {
                // Each pair has the title at index 0 and the description at index 1.
                helper.setText(R.id.title, item[0]);
                helper.setText(R.id.desc, item[1]);
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Binding the click to this override makes btn_close take the same path as the system back
     * action.
     */
    @OnClick(R.id.btn_close)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each inner array must have at least two strings, since convert reads indices 0 and 1.
     */
    String[][] faq = new String[][]{
            {"这个软件是干什么的？", "辅助kommander系列软件进行远程大屏输出内容控制，提供切换预案、切换素材、黑屏等操作。"},
            {"支持连接哪些版本的kommander？", "目前仅支持kommander z3 v2.1.2及以后版本"},
            {"pad运行环境要求？", "仅支持64位cpu架构（ipad mini 2以上，ipad 5以上），系统推荐ios 10以上。"},
            {"连接服务器失败或超时？", "可能原因：\n1）ip不正确；\n2）不在同一网络，无法互访；\n3）设备未启动；\n4）kommander程序未启动；\n5）Kommander程序未打开工程；\n6）开启了防火墙，请关闭防火墙或将请求加入白名单中。"},
            {"云控端与服务器端数据不一致？", "目前服务器端内容修改不会主动通知云控端，请点击右上角刷新按钮，重新加载工程。"},
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }
}
