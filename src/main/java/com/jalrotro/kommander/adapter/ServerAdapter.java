/*
 * Lists the saved servers, by name and IP, as read from KommanderMgr when the adapter is made.
 */
package com.jalrotro.kommander.adapter;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.KServer;

public class ServerAdapter extends QuickAdapter<KServer> {

    public ServerAdapter() {
        super(R.layout.item_server, KommanderMgr.get().getServerList());
    }

    @Override
    protected void convert(VHolder helper, KServer item) {
        helper.setText(R.id.server_name, item.getServerName())
                .setText(R.id.text_ip, item.getIp());
    }
}
