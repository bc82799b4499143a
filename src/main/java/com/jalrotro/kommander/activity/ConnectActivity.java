/*
 * Start screen listing saved servers in a four-column grid. In normal mode, grid position 0 is an
 * "add" tile and saved servers sit at position minus one. Tapping the tile opens LoginActivity for
 * a result. Tapping a saved server logs in directly with WSClient and its stored password, and
 * success opens MainActivity. A long press enters edit mode: the add tile disappears, positions
 * equal list indices, and checked rows are tracked in the adapter's BitSet until they are deleted
 * and saved.
 */
package com.jalrotro.kommander.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.functions.Consumer;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.widget.LoadingDialog;
import com.jalrotro.kommander.widget.NewVersionDialog;

import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.List;

public class ConnectActivity extends BaseActivity {

    /**
     * A successful LoginActivity result with this code leads to MainActivity in onActivityResult.
     */
    private static final int CODE_REQUEST_LOGIN = 101;

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.app_version)
    TextView mAppVersion;
    @BindView(R.id.device_id)
    TextView mDeviceId;

    @BindView(R.id.edit_bar)
    View layoutEditBar;

    @BindView(R.id.btn_select_all)
    TextView btnSelectAll;
    @BindView(R.id.btn_delete)
    TextView btnDelete;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;

    MyAdapter mAdapter;

    @Override
    public void initView() {
        overridePendingTransition(R.anim.push_in, android.R.anim.fade_out);
        mAppVersion.setText("版本号：2.1.2");
        mDeviceId.setText("当前设备ID：" + KommanderMgr.get().getDeviceId());
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new MyAdapter(KommanderMgr.get().getServerList());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode there is no add tile, so position is already the list index.
                if (mAdapter.isEdit) {
                    mAdapter.check(position);
                    onCheckedChanged();
                } else {
                    // regular click
                    if (position == 0) {
                        // 没有任何元素时，传入null
                        // 否则传入最新的一个连接ip
                        if (mAdapter.getData().isEmpty()) {
                            enterLoginWithIp(null);
                        } else {
                            // The list is ordered newest-first by updateServer, so index 0 is the
                            // last server used.
                            enterLoginWithIp(mAdapter.getItem(0).getIp());
                        }
                    } else {
                        // 使用上次保存的密码自动登录
                        KServer server = mAdapter.getItem(position - 1);
                        // The dialog stays up until the login stream reaches either the success or
                        // the error consumer.
                        LoadingDialog dialog = new LoadingDialog(mContext);
                        dialog.show();
                        WSClient.login(server.getIp(), server.getPassword()).subscribe(new Consumer<Optional<KServer>>() {
                            @Override
                            public void accept(Optional<KServer> loginResult) throws Exception {
                                KServer kServer = loginResult.get();
                                dialog.dismiss();
                                // Copies the IP and password from the saved entry onto the
                                // returned server. This lets updateServer match it by IP and keeps
                                // the password for the next automatic login.
                                kServer.setIp(server.getIp());
                                kServer.setPassword(server.getPassword());
                                KommanderMgr.get().updateServer(kServer);
                                mAdapter.setNewData(KommanderMgr.get().getServerList());
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (WSClient.get() != null) WSClient.get().close();
                                dialog.dismiss();

                                // Shows a toast for every failure.
                                Toast.makeText(mContext, KommanderError.valueOf(throwable), Toast.LENGTH_SHORT).show();

                                if (throwable instanceof KommanderError) {
                                    KommanderError kommanderError = (KommanderError) throwable;
                                    // Error codes -1, -2 and -3 only show the toast. Any other
                                    // KommanderError code reopens LoginActivity prefilled with
                                    // this IP. Errors that are not a KommanderError never open it.
                                    if (kommanderError.code != KommanderError.CODE_CONNECT_TIMEOUT && kommanderError.code != KommanderError.CODE_TIMEOUT
                                            && kommanderError.code != KommanderError.CODE_CLOSED) {
                                        enterLoginWithIp(server.getIp());
                                    }
                                }

                                throwable.printStackTrace();
                            }
                        });
                    }
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press on the add tile is ignored. position - 1 converts to a list index
                // because edit mode is not active yet. setEdit must run before check, because
                // setEdit clears the BitSet.
                if (!mAdapter.isEdit && position != 0) {
                    layoutEditBar.setVisibility(View.VISIBLE);
                    mAdapter.setEdit(true);
                    mAdapter.check(position - 1);
                    ConnectActivity.this.onCheckedChanged();
                }
            }
        });

        // update-check
        UpdateCheckModel model = (UpdateCheckModel) getIntent().getSerializableExtra("data");
        // When update data was passed, the dialog takes precedence over opening the login screen
        // for an empty list.
        if (model != null) {
            NewVersionDialog dialog = new NewVersionDialog(this, model);
            dialog.show();
        } else if (mAdapter.getData().isEmpty()) {
            startActivityForResult(new Intent(mContext, LoginActivity.class), CODE_REQUEST_LOGIN);
        }
    }

    /**
     * A null IP adds no "ip" extra, so the login form opens empty.
     */
    final void enterLoginWithIp(String ip) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        if (ip != null) intent.putExtra("ip", ip);
        startActivityForResult(intent, CODE_REQUEST_LOGIN);
    }

    @OnClick(R.id.btn_cancel)
    void btnCancel() {
        // Leaving edit mode also drops the selection, because setEdit clears the BitSet.
        mAdapter.setEdit(false);
        layoutEditBar.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.btn_delete)
    void btnDelete() {
        int size = mAdapter.getData().size();
        // Walks backwards so that removing an item does not shift items not yet checked. For
        // example, with [a,b,c,d] and indices 1 and 3 checked, it removes index 3 then index 1,
        // leaving [a,c].
        for (int i = size - 1; i >= 0; i--) {
            if (mAdapter.mBitSet.get(i)) {
                mAdapter.getData().remove(i);
            }
        }
        mAdapter.setEdit(false);
        layoutEditBar.setVisibility(View.INVISIBLE);
        // Saves the shortened list so the deletion survives a restart.
        KommanderMgr.get().saveServerList(mAdapter.getData());
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_select_all)
    void setBtnSelectAll() {
        // In edit mode getItemCount equals the list size, so this sets one bit per saved server.
        mAdapter.mBitSet.set(0, mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
        onCheckedChanged();
    }

    /**
     * Counts only bits within the list range. Zero selected disables delete and restores the plain
     * label. Otherwise the label shows the count in a highlighted colour using Html.
     */
    final void onCheckedChanged() {
        int checkCount = 0;
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.mBitSet.get(i)) checkCount++;

        }
        if (checkCount == 0) {
            btnDelete.setEnabled(false);
            btnDelete.setText("删除");
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setText(Html.fromHtml("删除(已选择<font color='#FFD33C'>" + checkCount + "</font>个)"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed result leaves the user on this screen.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CODE_REQUEST_LOGIN:
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second press leaves the screen.
        if (mAdapter.isEdit) {
            layoutEditBar.setVisibility(View.INVISIBLE);
            mAdapter.setEdit(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after finish, matching the push_in entry set in initView.
        overridePendingTransition(0, R.anim.push_out);
    }

    /**
     * Adapter that maps grid positions to list indices depending on edit mode and holds the
     * checked state per list index.
     */
    static class MyAdapter extends BaseQuickAdapter<KServer> {
        boolean isEdit = false;
        private BitSet mBitSet;
        SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm");

        public MyAdapter(List<KServer> data) {
            // Layout id 0 is passed because onCreateViewHolder picks the layout itself by view
            // type.
            super(0, data);
            mBitSet = new BitSet(data.size());
        }

        @NonNull
        @Override
        public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new VHolder(createView(parent, R.layout.item_connect_add));
            } else {
                return new VHolder(createView(parent, R.layout.item_connect));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VHolder holder, int position) {
            // In normal mode, position 3 maps to list index 2 and position 0 maps to -1, the add
            // tile, which needs no data.
            int index = isEdit ? position : position - 1;
            if (index == -1) return;
            KServer kServer = mData.get(index);

            holder.setText(R.id.server_name, kServer.getServerName());
            holder.setText(R.id.text_ip, "IP：" + kServer.getIp());
            holder.setText(R.id.text_time, "上次连接：" + sf.format(kServer.getLastLoginTime()));

            if (isEdit) {
                holder.setGone(R.id.checkbox, true);
                // The checkbox is not clickable, so taps reach the item listener, which toggles
                // the BitSet. Its checked state is redrawn from the BitSet.
                holder.getView(R.id.checkbox).setClickable(false);
                holder.setChecked(R.id.checkbox, mBitSet.get(index));
            } else {
                holder.setGone(R.id.checkbox, false);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add tile outside edit mode.
            return isEdit ? mData.size() : mData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 (the add tile) exists only at position 0 in normal mode.
            if (isEdit) return 1;
            return position == 0 ? 0 : 1;
        }

        /**
         * Every mode switch refreshes all rows and empties the selection.
         */
        public void setEdit(boolean isEdit) {
            this.isEdit = isEdit;
            notifyDataSetChanged();
            mBitSet.clear();
        }

        /**
         * Toggles one bit. The position is a list index, which in edit mode is also the adapter
         * position being refreshed.
         */
        public void check(int position) {
            mBitSet.set(position, !mBitSet.get(position));
            notifyItemChanged(position);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect;
    }

}
