/*
 * Runs one resumable upload on the executor's thread. Saved blocks are checked first: a block is
 * skipped and counted as progress only if its index is in range, it is the first record for that
 * index, and its length matches the file's block layout. Every other block is POSTed to mkblk and
 * reported through postBlock. Then mkfile joins all the block ctx values in index order, and its
 * reply goes to onSuccess or onFailure.
 */
package com.callavex.qiniu.resumableio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.callavex.qiniu.auth.Authorizer;
import com.callavex.qiniu.conf.Conf;
import com.callavex.qiniu.rs.CallBack;
import com.callavex.qiniu.rs.CallRet;
import com.callavex.qiniu.rs.UploadCallRet;
import com.callavex.qiniu.rs.UploadTaskExecutor;
import com.callavex.qiniu.utils.InputStreamAt;

/**
 * Stand-in for the upload SDK's SliceUploadTask: one resumable upload (protocol in
 * {@link ResumableIO}) and the record of each block stored on the server.
 */
public class SliceUploadTask extends UploadTaskExecutor {
    private final Authorizer auth;
    private final String key;
    private final InputStreamAt isa;
    private final List<Block> doneBlocks;

    SliceUploadTask(Authorizer auth, String key, InputStreamAt isa, List<Block> blocks,
            CallBack callBack) {
        super(callBack);
        this.auth = auth;
        this.key = key;
        this.isa = isa;
        // a copy: the caller's list grows as onBlockSuccess hands blocks back to it
        this.doneBlocks = blocks != null ? new ArrayList<Block>(blocks) : new ArrayList<Block>();
    }

    void begin() {
        start();
    }

    @Override
    protected void upload() throws Exception {
        if (isa == null) {
            postFailure(new CallRet(-1, "no file to upload"));
            return;
        }
        String token = encode(auth != null ? auth.getUploadToken() : null);
        long total = isa.length();
        int count = (int) ((total + ResumableIO.BLOCK_SIZE - 1) / ResumableIO.BLOCK_SIZE);
        String[] ctx = new String[count];
        long done = 0;
        for (Block b : doneBlocks) {
            if (b != null && b.getIdx() >= 0 && b.getIdx() < count && ctx[b.getIdx()] == null
                    && b.getCtx() != null && b.getLength() == blockLength(b.getIdx(), total)) {
                ctx[b.getIdx()] = b.getCtx();
                done += b.getLength();
            }
        }
        if (done > 0) {
            postProgress(done, total);
        }
        for (int i = 0; i < count; i++) {
            if (ctx[i] != null) {
                continue;
            }
            int length = blockLength(i, total);
            byte[] body = isa.read((long) i * ResumableIO.BLOCK_SIZE, length);
            CallRet ret = post(Conf.UP_HOST + "/mkblk?token=" + token + "&size=" + length,
                    body, done, total, true);
            if (ret.getStatusCode() != 200) {
                postFailure(ret);
                return;
            }
            JSONObject json = new JSONObject(ret.getResponse());
            ctx[i] = json.getString("ctx");
            done += length;
            postBlock(new Block(i, ctx[i], length, json.optString("host", Conf.UP_HOST)));
        }
        StringBuilder ctxList = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ctxList.append(i > 0 ? "," : "").append(ctx[i]);
        }
        CallRet ret = post(Conf.UP_HOST + "/mkfile?token=" + token + "&key=" + encode(key)
                + "&size=" + total, ctxList.toString().getBytes("UTF-8"), 0, 0, false);
        if (ret.getStatusCode() == 200) {
            postSuccess(new UploadCallRet(ret.getStatusCode(), ret.getResponse()));
        } else {
            postFailure(ret);
        }
    }

    private static int blockLength(int idx, long total) {
        return (int) Math.min(ResumableIO.BLOCK_SIZE, total - (long) idx * ResumableIO.BLOCK_SIZE);
    }

    /** A block stored on the server: its index in the file, its ctx, length and upload host. */
    public static class Block implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int idx;
        private final String ctx;
        private final int length;
        private final String host;

        public Block(int idx, String ctx, int length, String host) {
            this.idx = idx;
            this.ctx = ctx;
            this.length = length;
            this.host = host;
        }

        public int getIdx() {
            return idx;
        }

        public String getCtx() {
            return ctx;
        }

        public int getLength() {
            return length;
        }

        public String getHost() {
            return host;
        }
    }
}
