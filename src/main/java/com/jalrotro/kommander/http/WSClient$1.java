package com.jalrotro.kommander.http;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.ProgramFile;

import java.util.List;

class WSClient$1 extends TypeToken<List<ProgramFile>> {
    final /* synthetic */ WSClient this$0;

    WSClient$1(WSClient this$0) {
        super();
        this.this$0 = this$0;
    }
}
