/*
 * Keeps palm-vein templates in a SQLite table named palm_index and mirrors the 2048-byte index
 * part of each row in memory, split into pages of up to singerVerifyCount entries, so
 * identification can scan the pages in parallel. initCachePool must run first: it sizes pages by
 * chip type, opens the databases, creates the worker pool and loads every row into pages.
 * Identification ranks each page on a worker thread with the deep detector and merges the per-page
 * rankings into at most 100 candidates. It then loads the candidates' full templates from the
 * table for a second match by the service, and on success writes the refreshed template back to
 * both the page and the table. Insert, remove and update write the table first and the pages
 * second, so both stay in step.
 */
package com.solderex.palmvein;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solderex.palmvein.bean.IndexVerifyPool;
import com.solderex.palmvein.bean.PalmIndex;
import com.solderex.palmvein.bean.SortDeep;
import com.solderex.palmvein.callback.IdentifyListener;
import com.solderex.palmvein.service.bean.IdentifyFeatureResult;
import com.solderex.palmvein.service.bean.ServiceMsg;
import com.solderex.palmveinusb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; most public instance methods synchronize on the instance, so one
 * identification or edit runs at a time while the page scan inside an identification fans out to
 * the executor.
 */
public class IndexPoolManager {
    /**
     * Number of sub-templates per palm in an index entry; with singerFeature at 512 bytes each,
     * one entry is 4 * 512 = 2048 bytes (singerIndexTempleSize). The full template in palmTmpl is
     * ten times that, 20480 bytes.
     */
    public static final int deepSubNum = 4;
    public static final int singerFeature = 512;
    public static final int singerIndexTempleSize = singerFeature * deepSubNum;
    private static IndexPoolManager poolManager;

    /**
     * Maximum entries per cache page; initCachePool overwrites it from the chip type, so 6200
     * applies only before that call or for a chip type the switch does not list.
     */
    private int singerVerifyCount = 6200;
    /**
     * How many ranked candidates each page scan returns and how many the merge keeps; each page's
     * result array holds orderCount pairs, so 200 ints.
     */
    private final static int orderCount = 100;
    /**
     * Cache pages in database order; each page holds a list of id/token entries and one byte array
     * with the matching 2048-byte index entries packed back to back, entry k at offset k * 2048.
     */
    private final List<IndexVerifyPool> indexVerifyPools = new ArrayList<>();
    /**
     * Filled by worker threads in doDeepVerify, hence the synchronized wrapper; entries arrive in
     * completion order, so each carries its own page position.
     */
    private final List<SortDeep> tempPalmIndexPool = Collections.synchronizedList(new ArrayList<>());
    private Context mContext;
    private SQLiteDatabase writeDB;
    private SQLiteDatabase readDB;
    private ThreadPoolExecutor executorVerify;
    /**
     * Reused by each identification and cleared at its start.
     */
    private final List<CompletableFuture<Integer>> futureList = new ArrayList<>();

    /**
     * Takes the class lock on every call, so the first caller creates the instance and every
     * caller gets the same one.
     */
    public static IndexPoolManager getInstance() {
        synchronized (IndexPoolManager.class) {
            if (poolManager == null) {
                poolManager = new IndexPoolManager();
            }
        }
        return poolManager;
    }

    private IndexPoolManager() {

    }

    /**
     * Must run before identification or any database method: it sets the context used for result
     * messages, the databases, the executor and the pages.
     */
    public synchronized void initCachePool(Context context, SDPVUnifiedAPI.ChipType chipType) {
        this.mContext = context;
        //设置自动换页值
        switch (chipType) {
            case DEFAULT:
            case RK3288:
                singerVerifyCount = 3000;
                break;
            case RK3399:
                singerVerifyCount = 5800;
                break;
            case RK3568:
                singerVerifyCount = 1700;
                break;
        }

        SQLiteDbHelp dbHelper = new SQLiteDbHelp(context);
        writeDB = dbHelper.getWritableDatabase();
        readDB = dbHelper.getReadableDatabase();

        int cpuCount = Runtime.getRuntime().availableProcessors();
        // With an unbounded LinkedBlockingQueue a ThreadPoolExecutor does not grow past its core
        // size, so cpuCount * 2 threads do the page scans and further tasks wait in the queue.
        executorVerify = new ThreadPoolExecutor(cpuCount * 2, 20, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        //应用首次启动 查询数据库，并将数据加载到缓存中
        if (readDB != null) {
            Cursor cs = readDB.rawQuery("select count(*) from palm_index", null);
            cs.moveToFirst();
            int totalCount = cs.getInt(0);
            cs.close();

            // Ceiling division: for 6500 rows and a page size of 3000, 6500 / 3000 = 2 with
            // remainder 500, so three pages.
            int cachePoolPage = totalCount / singerVerifyCount;
            if (totalCount % singerVerifyCount > 0)
                cachePoolPage += 1;

            for (int i = 0; i < cachePoolPage; i++) {
                IndexVerifyPool pool = new IndexVerifyPool();
                byte[] indexTemp;
                // Full pages get room for singerVerifyCount entries and the last gets only the
                // remainder, e.g. (6500 - 3000 * 2) * 2048 = 500 * 2048 bytes, so each byte
                // array's length equals its entry count times 2048.
                if (i != cachePoolPage - 1)
                    indexTemp = new byte[(singerVerifyCount) * singerIndexTempleSize];
                else
                    indexTemp = new byte[(totalCount - (singerVerifyCount) * i) * singerIndexTempleSize];

                List<PalmIndex> palmIndexs = new ArrayList<>();
                int tmpCount = 0;
                // Page i reads up to singerVerifyCount rows starting at row singerVerifyCount * i;
                // the query has no ORDER BY, so the slice follows the order SQLite returns the
                // rows in.
                String sql_query_palms_index = "select palmId,indexTmpl,palmToken from palm_index Limit " + singerVerifyCount + " offset " + (singerVerifyCount) * i;
                Cursor mcursor = readDB.rawQuery(sql_query_palms_index, null);
                if (mcursor.moveToFirst()) {
                    do {
                        Long palmId = mcursor.getLong(mcursor.getColumnIndexOrThrow("palmId"));
                        byte[] indexTmpl = mcursor.getBlob(mcursor.getColumnIndexOrThrow("indexTmpl"));
                        String palmToken = mcursor.getString(mcursor.getColumnIndexOrThrow("palmToken"));
                        PalmIndex palmIndex = new PalmIndex();
                        palmIndex.setToken(palmToken);
                        palmIndex.setId(palmId);
                        palmIndexs.add(palmIndex);
                        // Copies only the first 2048 bytes of each stored indexTmpl into slot
                        // tmpCount, keeping the byte array and palmIndexs in the same order.
                        System.arraycopy(indexTmpl, 0, indexTemp, tmpCount * singerIndexTempleSize, singerIndexTempleSize);
                        tmpCount++;
                    } while (mcursor.moveToNext());
                }
                mcursor.close();
                pool.setPalamIndexs(palmIndexs);
                pool.setIndexTempleData(indexTemp);
                indexVerifyPools.add(pool);
            }
        }
    }

    /**
     * Reads the index and full templates of the first row and inserts them 5000 times through
     * insertPalmData, each copy under a fresh token; the cache pages are not updated here.
     */
    private void addPalmTest() {
        String cpuSql = "select * from palm_index Limit " + singerVerifyCount;
        Cursor mcursor = readDB.rawQuery(cpuSql, null);
        PalmIndex palmIndex = null;
        if (mcursor.moveToFirst()) {
            byte[] indexTmpl = mcursor.getBlob(mcursor.getColumnIndexOrThrow("indexTmpl"));
            byte[] palmTmpl = mcursor.getBlob(mcursor.getColumnIndexOrThrow("palmTmpl"));
            palmIndex = new PalmIndex();
            palmIndex.setIndexData(indexTmpl);
            palmIndex.setPalmTemple(palmTmpl);
        }
        mcursor.close();
        int i = 0;
        while (i < 5000) {
            insertPalmData(palmIndex);
            i++;
        }
    }

    /**
     * Identifies a probe: deepFeature is ranked against every page in parallel, then
     * traditionFeature decides among the merged candidates. The listener receives -4002 with the
     * failure text when a page task or the later matching throws.
     */
    public synchronized void MultiplyThreadVerify(byte[] deepFeature, byte[] traditionFeature, IdentifyListener listener) {
        futureList.clear();
        tempPalmIndexPool.clear();
        int tmpPos = 0;
        // One async task per page; the page position tmpPos travels with the task so results can
        // be mapped back whatever order they finish in.
        while (tmpPos < indexVerifyPools.size()) {
            CompletableFuture<Integer> future = doDeepVerify(tmpPos, deepFeature, indexVerifyPools.get(tmpPos).getIndexTempleData(), indexVerifyPools.get(tmpPos).getPalamIndexs().size());
            futureList.add(future);
            tmpPos = tmpPos + 1;
        }

        CompletableFuture<Void> result = CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0]));
        try {
            // Blocks until every page task finishes; a task failure surfaces here as an
            // ExecutionException. With no pages, allOf completes at once and the merge yields no
            // candidates.
            result.get();
            List<PalmIndex> queryPalmIndexs = mergeIndexPalm(tempPalmIndexPool, orderCount);
            queryAndVerifyTradPalm(queryPalmIndexs, deepFeature, traditionFeature, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.identifyResult(-4002, mContext.getString(R.string.verify_failed), null);
        }
    }

    /**
     * Runs the deep detector over one page on executorVerify and records its ranking.
     * mergeIndexPalm reads deepData as orderCount pairs laid out [number, value, number, value,
     * ...], where number is the 1-based slot in the page and 0 marks an unused pair.
     */
    private CompletableFuture<Integer> doDeepVerify(int position, byte[] deepFeature, byte[] palmIndexTemples, int pageCount) {
        return CompletableFuture.supplyAsync(() -> {
            int[] deepData = new int[orderCount * 2];
            //排序
            SDPVUnifiedAPI.getInstance().getDeepDetect().PVM310RecogFuncSortV3(deepFeature, palmIndexTemples, pageCount, deepSubNum, deepSubNum, singerFeature, orderCount, deepData);
            SortDeep deep = new SortDeep();
            deep.setCachePoolPosition(position);
            // Index 1 points at the value of the first pair; mergeIndexPalm uses it as a cursor
            // and advances it by 2.
            deep.setIndex(1);
            deep.setDeepData(deepData);
            tempPalmIndexPool.add(deep);
            return 0;
        }, executorVerify);
    }


    /**
     * Turns the page rankings into at most orderCount candidates carrying id, token, page position
     * and slot within the page. It works on the shared list passed in and removes entries as pages
     * run out, so the SortDeep objects are consumed.
     */
    private List<PalmIndex> mergeIndexPalm(List<SortDeep> tempPalmIndexPool, int orderCount) {
        List<PalmIndex> queryPalmIndexs = new ArrayList<>(orderCount);

        // With one page its ranking is taken as it stands, stopping at the first number 0; this
        // path also copies each candidate's 2048-byte index entry.
        if (tempPalmIndexPool.size() == 1) {
            //缓存池只有一个，表示当前库数据未超过缓存的页面
            int[] deepDeta = tempPalmIndexPool.get(0).getDeepData();
            IndexVerifyPool verifyPool = indexVerifyPools.get(tempPalmIndexPool.get(0).getCachePoolPosition());
            for (int i = 0; i < deepDeta.length; i = i + 2) {
                PalmIndex pvroot = new PalmIndex();
                int index = deepDeta[i];
                if (index == 0) {
                    break;
                }
                // Numbers are 1-based, so number - 1 addresses both palamIndexs and the packed
                // bytes at (number - 1) * 2048.
                Long palmId = verifyPool.getPalamIndexs().get(index - 1).getId();
                String token = verifyPool.getPalamIndexs().get(index - 1).getToken();
                byte[] indexTemple = new byte[singerIndexTempleSize];
                System.arraycopy(verifyPool.getIndexTempleData(), (index - 1) * singerIndexTempleSize, indexTemple, 0, singerIndexTempleSize);

                pvroot.setId(palmId);
                pvroot.setToken(token);
                pvroot.setIndexData(indexTemple);
                pvroot.setCachePoolPosition(tempPalmIndexPool.get(0).getCachePoolPosition());
                pvroot.setSingerCachePoolPosition(index - 1);
                queryPalmIndexs.add(pvroot);
            }
        } else {
            //排除没有序号的缓存池（如已清空的页面）
            tempPalmIndexPool.removeIf(deep -> deep.getDeepData()[0] == 0);
            //查询出所有缓存池的最靠前orderCount个序号
            for (int z = 0; z < orderCount; z++) {
                // Stops early once every page's ranking is used up, so the result can hold fewer
                // than orderCount candidates.
                if (tempPalmIndexPool.size() == 0)
                    break;
                PalmIndex pvroot = new PalmIndex();
                // A k-way merge: each remaining page's cursor getIndex() points at its current
                // pair's value and the smallest value wins; ties keep the page earlier in the
                // list, since only a strictly smaller value replaces it. Example: page A pairs
                // (5,30),(2,40) and page B pairs (7,25),(1,50) yield B#7, A#5, A#2, B#1.
                int optimalValue = tempPalmIndexPool.get(0).getDeepData()[tempPalmIndexPool.get(0).getIndex()];
                //最优的 缓存池 的序号 (比如：1-100中的10)
                int optimalNumber = tempPalmIndexPool.get(0).getDeepData()[tempPalmIndexPool.get(0).getIndex() - 1];
                //存储当前最优值  在缓存池中的位置下标
                int optimalCachePoolPosition = 0;
                for (int i = 1; i < tempPalmIndexPool.size(); i++) {
                    SortDeep tmp = tempPalmIndexPool.get(i);
                    int check = tmp.getDeepData()[tmp.getIndex()];
                    if (check >= optimalValue) {
                        continue;
                    }
                    optimalValue = check;
                    optimalNumber = tmp.getDeepData()[tmp.getIndex() - 1];
                    optimalCachePoolPosition = i;
                }

                // Unlike the single-page path, these candidates get no index data;
                // queryAndVerifyTradPalm reads only their id, token, page and slot.
                SortDeep ext = tempPalmIndexPool.get(optimalCachePoolPosition);
                IndexVerifyPool verifyPool = indexVerifyPools.get(ext.getCachePoolPosition());

                Long palmId = verifyPool.getPalamIndexs().get(optimalNumber - 1).getId();
                String token = verifyPool.getPalamIndexs().get(optimalNumber - 1).getToken();
                pvroot.setId(palmId);
                pvroot.setToken(token);
                pvroot.setCachePoolPosition(ext.getCachePoolPosition());
                pvroot.setSingerCachePoolPosition(optimalNumber - 1);
                queryPalmIndexs.add(pvroot);
                //指向下一个序号
                ext.setIndex(ext.getIndex() + 2);
                //判断下一个序号		是否超出序号数组的长度||下一个序号是否为0
                boolean flag = ext.getIndex() > ext.getDeepData().length - 1 || ext.getDeepData()[ext.getIndex() - 1] == 0;
                //完成删除
                if (flag)
                    tempPalmIndexPool.remove(optimalCachePoolPosition);
            }
        }
        return queryPalmIndexs;
    }

    /**
     * Loads the candidates' full templates and lets the service pick the match; on success it
     * refreshes the stored template and reports the token through the listener. A nonzero result
     * code from the service goes to the listener as a failure with no token.
     */
    public void queryAndVerifyTradPalm(List<PalmIndex> queryPalmIndexs, byte[] deepFeature, byte[] traditionFeature, IdentifyListener listener) {
        // One 20480-byte slot (512 * 4 * 10) per candidate, filled in cursor order.
        byte[] onePalmDatas = new byte[queryPalmIndexs.size() * singerFeature * deepSubNum * 10];
        long[] palmIdGroups = new long[queryPalmIndexs.size()];
        // Builds the IN list from the candidate ids, closing the parenthesis after the last one;
        // for an empty list the check below adds the closing parenthesis.
        StringBuilder qury_sql = new StringBuilder(" select palmId,palmTmpl from palm_index where palmId in (");
        for (int i = 0; i < queryPalmIndexs.size(); i++) {
            if (i != queryPalmIndexs.size() - 1)
                qury_sql.append(queryPalmIndexs.get(i).getId()).append(",");
            else
                qury_sql.append(queryPalmIndexs.get(i).getId()).append(")");
        }
        if (queryPalmIndexs.isEmpty())
            qury_sql.append(")");
        Cursor cursor = readDB.rawQuery(qury_sql.toString(), null);
        int z = 0;
        int queryPlamCount = 0;
        // Rows come back in database order, not rank order, so palmIdGroups records which id sits
        // in each slot of onePalmDatas; matchPos is mapped back through it.
        if (cursor.moveToFirst()) {
            do {
                long palmId = cursor.getLong(cursor.getColumnIndex("palmId"));
                byte[] secondPalmTemple = cursor.getBlob(cursor.getColumnIndex("palmTmpl"));
                palmIdGroups[z] = palmId;
                System.arraycopy(secondPalmTemple, 0, onePalmDatas, z * singerFeature * deepSubNum * 10, singerFeature * deepSubNum * 10);
                queryPlamCount++;
                z++;
            } while (cursor.moveToNext());
        }
        cursor.close();

        ServiceMsg<IdentifyFeatureResult> msg = SDPVUnifiedAPI.getInstance().getService().identifyFeature(traditionFeature, onePalmDatas, queryPlamCount);
        if (msg.getResultCode() == 0) {
            PalmIndex newPalmIndex = new PalmIndex();
            // matchPos indexes the slots of onePalmDatas; matchTmplPos tells which sub-template
            // matched, and only 0 to deepSubNum - 1 triggers the cache update below.
            int matchPos = msg.getData().getMatchPos();
            int matchTmplPos = msg.getData().getMatchTmplPos();
            long matchPalmId = palmIdGroups[matchPos];

            PalmIndex matchPalmIndex = null;
            for (PalmIndex palmIndex : queryPalmIndexs) {
                if (palmIndex.getId() == matchPalmId) {
                    matchPalmIndex = palmIndex;
                    break;
                }
            }
            // A matched id with no candidate entry ends the call here, with nothing updated and no
            // listener call.
            if (matchPalmIndex == null)
                return;
            String token = matchPalmIndex.getToken();

            newPalmIndex.setId(matchPalmId);
            // The service's updated full template replaces palmTmpl; indexTmpl changes too only
            // when the branch below sets index data, since updatePalmDataById writes non-null
            // fields alone.
            newPalmIndex.setPalmTemple(msg.getData().getTmplUpdated());

            //判断关键指数当前是那一个算法模板匹配成功，成功后将进行替换
            if (matchTmplPos >= 0 && matchTmplPos <= deepSubNum - 1) {
                // Overwrites the matched 512-byte sub-template in the page with the probe at slot
                // * 2048 + matchTmplPos * 512; for slot 10 and position 2 that is 20480 + 1024 =
                // 21504. The page array changes in place, then the whole 2048-byte entry is copied
                // out so the row gets the same bytes.
                byte[] allOnePalmIndexTemple = indexVerifyPools.get(matchPalmIndex.getCachePoolPosition()).getIndexTempleData();
                System.arraycopy(deepFeature, 0, allOnePalmIndexTemple, matchPalmIndex.getSingerCachePoolPosition() * singerIndexTempleSize + matchTmplPos * singerFeature, singerFeature);
                byte[] onePalmIndex = new byte[singerIndexTempleSize];
                System.arraycopy(allOnePalmIndexTemple, matchPalmIndex.getSingerCachePoolPosition() * singerIndexTempleSize, onePalmIndex, 0, singerIndexTempleSize);
                newPalmIndex.setIndexData(onePalmIndex);
            }
            //更新数据
            updatePalmDataById(newPalmIndex);
            // Reports the service's code, 0 on this branch, together with the matched token.
            listener.identifyResult(msg.getResultCode(), mContext.getString(R.string.verify_successfully), token);
        } else {
            listener.identifyResult(msg.getResultCode(), mContext.getString(R.string.verify_failed), null);
        }
    }


    /***
     * 生成32位编码
     *
     * @return string
     */
    public static String getUUID_32() {
        // A random UUID string has 36 characters including four hyphens; dropping them leaves 32
        // hex digits.
        String uuid = UUID.randomUUID().toString();
        char[] input = uuid.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : input) {
            if (c != '-')
                stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }


    /**
     * Inserts a row under a fresh 32-character token and returns "token;id", which insertPalm
     * splits on ';'. Returns null when writeDB is missing or insert returns -1; null template
     * fields are left out of the row.
     */
    private String insertPalmData(PalmIndex palmIndex) {
        if (writeDB != null) {
            ContentValues values = new ContentValues();
            if (palmIndex.getIndexData() != null)
                values.put("indexTmpl", palmIndex.getIndexData());
            if (palmIndex.getPalmTemple() != null)
                values.put("palmTmpl", palmIndex.getPalmTemple());

            String palmToken = getUUID_32();
            values.put("palmToken", palmToken);
            long key = writeDB.insert("palm_index", null, values);
            if (key != -1) {
                // Reads the new row's id back from SQLite's LAST_INSERT_ROWID() and appends it
                // after the token.
                Cursor cursor = readDB.rawQuery("select LAST_INSERT_ROWID() ", null);
                cursor.moveToFirst();
                long palmId = cursor.getLong(0);
                cursor.close();
                return new StringBuffer(palmToken).append(";").append(palmId).toString();
            }
        }
        return null;
    }

    /**
     * Same as the overload above, but stores the caller's token instead of generating one.
     */
    private String insertPalmData(PalmIndex palmIndex, String palmToken) {
        if (writeDB != null) {
            ContentValues values = new ContentValues();
            if (palmIndex.getIndexData() != null)
                values.put("indexTmpl", palmIndex.getIndexData());
            if (palmIndex.getPalmTemple() != null)
                values.put("palmTmpl", palmIndex.getPalmTemple());

            values.put("palmToken", palmToken);
            long key = writeDB.insert("palm_index", null, values);
            if (key != -1) {
                Cursor cursor = readDB.rawQuery("select LAST_INSERT_ROWID() ", null);
                cursor.moveToFirst();
                long palmId = cursor.getLong(0);
                cursor.close();
                return new StringBuffer(palmToken).append(";").append(palmId).toString();
            }
        }
        return null;
    }

    /**
     * Deletes by numeric id; true only says writeDB exists, not that a row matched.
     */
    private boolean deletePalmData(long palmId) {
        if (writeDB != null) {
            writeDB.execSQL("delete from palm_index where palmId = " + palmId);
            return true;
        }
        return false;
    }

    /**
     * Returns true once the delete runs, whether or not a row matched; false when writeDB is null
     * or execSQL throws, the exception being dropped.
     */
    private boolean deletePalmDataByToken(String palmToken) {
        try {
            if (writeDB != null) {
                writeDB.execSQL("delete from palm_index where palmToken = ?", new Object[]{String.valueOf(palmToken)});
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Writes only the non-null template fields to rows with the given token and returns the number
     * of rows changed, which updatePalm checks.
     */
    private int updatePalmDataByToken(PalmIndex palmIndex) {
        ContentValues values = new ContentValues();
        if (palmIndex.getIndexData() != null)
            values.put("indexTmpl", palmIndex.getIndexData());
        if (palmIndex.getPalmTemple() != null)
            values.put("palmTmpl", palmIndex.getPalmTemple());

        return writeDB.update("palm_index", values, "palmToken=?", new String[]{String.valueOf(palmIndex.getToken())});
    }

    /**
     * Same as above keyed by palmId; called after a successful identification.
     */
    private int updatePalmDataById(PalmIndex palmIndex) {
        ContentValues values = new ContentValues();
        if (palmIndex.getIndexData() != null)
            values.put("indexTmpl", palmIndex.getIndexData());
        if (palmIndex.getPalmTemple() != null)
            values.put("palmTmpl", palmIndex.getPalmTemple());

        return writeDB.update("palm_index", values, "palmId=" + palmIndex.getId(), null);
    }

    /**
     * Enrolls one palm: oneTemple must hold at least 2048 + 20480 = 22528 bytes, the index entry
     * first and the full template after it. Returns the new token, or null when the insert fails,
     * in which case the pages are left untouched.
     */
    public synchronized String insertPalm(byte[] oneTemple) {
        byte[] oneFormat = new byte[singerIndexTempleSize];
        byte[] twoFormat = new byte[singerFeature * deepSubNum * 10];
        System.arraycopy(oneTemple, 0, oneFormat, 0, oneFormat.length);
        System.arraycopy(oneTemple, oneFormat.length, twoFormat, 0, twoFormat.length);

        PalmIndex palmIndex = new PalmIndex();
        palmIndex.setIndexData(oneFormat);
        palmIndex.setPalmTemple(twoFormat);
        //更新数据库
        String insertInfo = insertPalmData(palmIndex);
        if (insertInfo == null)
            return null;
        String[] keys = insertInfo.split(";");
        //更新内存缓存池
        PalmIndex palmIndexUpdate = new PalmIndex();
        palmIndexUpdate.setId(Long.parseLong(keys[1]));
        palmIndexUpdate.setToken(keys[0]);
        // New entries go to the last page while it has fewer than singerVerifyCount entries; its
        // array is rebuilt one slot larger so length stays count * 2048. With a page size of 3000,
        // a page of 2999 grows to 3000 * 2048 bytes; a page of 3000 sends the entry to a new page.
        if (indexVerifyPools.size() > 0) {
            IndexVerifyPool indexVerifyPool = indexVerifyPools.get(indexVerifyPools.size() - 1);
            //判断缓存池最后一页是否达到最大值
            int pageSize = indexVerifyPool.getPalamIndexs().size();
            if (pageSize < singerVerifyCount) {
                byte[] allIndex = indexVerifyPool.getIndexTempleData();
                byte[] newAllIndex = new byte[(pageSize + 1) * singerIndexTempleSize];
                System.arraycopy(allIndex, 0, newAllIndex, 0, allIndex.length);
                System.arraycopy(palmIndex.getIndexData(), 0, newAllIndex, allIndex.length, singerIndexTempleSize);
                indexVerifyPool.getPalamIndexs().add(palmIndexUpdate);
                indexVerifyPool.setIndexTempleData(newAllIndex);
                return keys[0];
            }
        }

        // No pages yet, or the last one is full: start a page holding only this entry.
        byte[] indexTemp = new byte[singerIndexTempleSize];
        List<PalmIndex> palamIndexPos = new ArrayList<>();
        palamIndexPos.add(palmIndexUpdate);
        System.arraycopy(palmIndex.getIndexData(), 0, indexTemp, 0, singerIndexTempleSize);
        IndexVerifyPool pool = new IndexVerifyPool();
        pool.setIndexTempleData(indexTemp);
        pool.setPalamIndexs(palamIndexPos);
        indexVerifyPools.add(pool);
        return keys[0];
    }

    /**
     * Same as insertPalm(byte[]) but stores the caller's token in the row and the cache.
     */
    public synchronized String insertPalm(byte[] oneTemple, String palmToken) {
        byte[] oneFormat = new byte[singerIndexTempleSize];
        byte[] twoFormat = new byte[singerFeature * deepSubNum * 10];
        System.arraycopy(oneTemple, 0, oneFormat, 0, oneFormat.length);
        System.arraycopy(oneTemple, oneFormat.length, twoFormat, 0, twoFormat.length);

        PalmIndex palmIndex = new PalmIndex();
        palmIndex.setIndexData(oneFormat);
        palmIndex.setPalmTemple(twoFormat);
        //更新数据库
        String insertInfo = insertPalmData(palmIndex, palmToken);
        if (insertInfo == null)
            return null;
        String[] keys = insertInfo.split(";");
        //更新内存缓存池
        PalmIndex palmIndexUpdate = new PalmIndex();
        palmIndexUpdate.setId(Long.parseLong(keys[1]));
        palmIndexUpdate.setToken(keys[0]);
        if (indexVerifyPools.size() > 0) {
            IndexVerifyPool indexVerifyPool = indexVerifyPools.get(indexVerifyPools.size() - 1);
            //判断缓存池最后一页是否达到最大值
            int pageSize = indexVerifyPool.getPalamIndexs().size();
            if (pageSize < singerVerifyCount) {
                byte[] allIndex = indexVerifyPool.getIndexTempleData();
                byte[] newAllIndex = new byte[(pageSize + 1) * singerIndexTempleSize];
                System.arraycopy(allIndex, 0, newAllIndex, 0, allIndex.length);
                System.arraycopy(palmIndex.getIndexData(), 0, newAllIndex, allIndex.length, singerIndexTempleSize);
                indexVerifyPool.getPalamIndexs().add(palmIndexUpdate);
                indexVerifyPool.setIndexTempleData(newAllIndex);
                return keys[0];
            }
        }

        byte[] indexTemp = new byte[singerIndexTempleSize];
        List<PalmIndex> palamIndexPos = new ArrayList<>();
        palamIndexPos.add(palmIndexUpdate);
        System.arraycopy(palmIndex.getIndexData(), 0, indexTemp, 0, singerIndexTempleSize);
        IndexVerifyPool pool = new IndexVerifyPool();
        pool.setIndexTempleData(indexTemp);
        pool.setPalamIndexs(palamIndexPos);
        indexVerifyPools.add(pool);
        return keys[0];
    }


    /**
     * Deletes from the table first, then drops the first cached entry with this token. Pages are
     * not rebalanced, so a page can shrink to zero entries; returns false when the table step
     * fails or no cached entry has the token.
     */
    public synchronized boolean removePalm(String palmToken) {
        //先从数据库中删除
        boolean deleteResult = deletePalmDataByToken(palmToken);
        if (!deleteResult)
            return false;
        if (indexVerifyPools.size() == 0)
            return true;
        for (IndexVerifyPool indexVerifyPool : indexVerifyPools) {
            List<PalmIndex> palamIndexPoos = indexVerifyPool.getPalamIndexs();
            for (int j = 0; j < palamIndexPoos.size(); j++) {
                if (palamIndexPoos.get(j).getToken().equals(palmToken)) {
                    // Rebuilds the page bytes without slot j: bytes before j * 2048 stay and the
                    // tail shifts down one slot. For j = 2 in a five-entry page, bytes 0-4095 are
                    // kept and bytes 6144-10239 move to 4096.
                    int poolSize = palamIndexPoos.size() - 1;
                    byte[] indexTmpl = indexVerifyPool.getIndexTempleData();
                    byte[] newIndexTmpl = new byte[poolSize * singerIndexTempleSize];
                    System.arraycopy(indexTmpl, 0, newIndexTmpl, 0, j * singerIndexTempleSize);
                    System.arraycopy(indexTmpl, (j + 1) * singerIndexTempleSize, newIndexTmpl, j * singerIndexTempleSize, indexTmpl.length - (j + 1) * singerIndexTempleSize);
                    indexVerifyPool.setIndexTempleData(newIndexTmpl);
                    // Removing the list entry at the same j keeps list positions and byte slots
                    // aligned.
                    palamIndexPoos.remove(j);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Empties the cache and the table, and deletes palm_index's row in sqlite_sequence so
     * AUTOINCREMENT ids start over. With no pages loaded it returns true before touching the
     * table.
     */
    public synchronized boolean cleanPalm() {
        if (readDB != null) {
            if (indexVerifyPools.size() == 0)
                return true;
            indexVerifyPools.clear();
            readDB.execSQL("delete from palm_index");
            readDB.execSQL("delete from sqlite_sequence where name= \"palm_index\"");
            return true;
        }
        return false;
    }

    /**
     * Returns the row's index entry and full template joined into one 22528-byte array, the layout
     * insertPalm accepts, or null when no row has the token; with several matching rows the last
     * one read wins.
     */
    public synchronized byte[] queryPalmData(String palmToken) {
        byte[] data = null;
        if (readDB != null) {
            String whereSql = "select * from palm_index where palmToken = ?";
            Cursor cursor = readDB.rawQuery(whereSql, new String[]{String.valueOf(palmToken)});
            if (cursor.moveToFirst()) {
                do {
                    data = new byte[singerIndexTempleSize + singerFeature * deepSubNum * 10];
                    byte[] indexTemple = cursor.getBlob(cursor.getColumnIndexOrThrow("indexTmpl"));
                    byte[] palmTemple = cursor.getBlob(cursor.getColumnIndexOrThrow("palmTmpl"));
                    System.arraycopy(indexTemple, 0, data, 0, singerIndexTempleSize);
                    System.arraycopy(palmTemple, 0, data, singerIndexTempleSize, singerFeature * deepSubNum * 10);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Counts cached entries across all pages rather than table rows.
     */
    public int getTotalCount() {
        int size = 0;
        for (IndexVerifyPool indexVerifyPool : indexVerifyPools) {
            size += indexVerifyPool.getPalamIndexs().size();
        }
        return size;
    }


    /**
     * Lists cached tokens page by page in slot order; returns null, not an empty array, when
     * nothing is cached.
     */
    public synchronized String[] queryPalmIds() {
        String[] tokenIds = null;
        int totalCount = getTotalCount();
        if (totalCount > 0) {
            int i = 0;
            tokenIds = new String[totalCount];
            for (IndexVerifyPool indexVerifyPool : indexVerifyPools) {
                for (PalmIndex palmIndex : indexVerifyPool.getPalamIndexs()) {
                    tokenIds[i] = palmIndex.getToken();
                    i++;
                }
            }
        }
        return tokenIds;
    }

    /**
     * Updates the row matched by token, then patches the cached index bytes at that entry's slot.
     * The count query makes an unknown token return false before any write; when indexData is null
     * only the table's full template changes.
     */
    public synchronized boolean updatePalm(PalmIndex palmIndex) {
        //首先先更新数据库
        String countSql = "select count(*) from palm_index where palmToken = ?";
        Cursor countCursor = readDB.rawQuery(countSql, new String[]{String.valueOf(palmIndex.getToken())});
        countCursor.moveToFirst();
        int whetherHave = countCursor.getInt(0);
        countCursor.close();
        if (whetherHave == 0)
            return false;

        int updateCount = updatePalmDataByToken(palmIndex);
        if (updateCount < 1)
            return false;

        for (IndexVerifyPool indexVerifyPool : indexVerifyPools) {
            List<PalmIndex> palamIndexPoos = indexVerifyPool.getPalamIndexs();
            for (int j = 0; j < palamIndexPoos.size(); j++) {
                if (palamIndexPoos.get(j).getToken().equals(palmIndex.getToken())) {
                    byte[] oldVeinData = indexVerifyPool.getIndexTempleData();
                    byte[] indexData = palmIndex.getIndexData();
                    if (indexData != null)
                        System.arraycopy(indexData, 0, oldVeinData, j * singerIndexTempleSize, indexData.length);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges two ascending runs a[0..alen) and b[0..blen) into a local array of alen + blen ints;
     * on equal values the element from a goes first, so equal elements keep their input order.
     */
    public void merge(int[] a, int alen, int[] b, int blen) {
        int[] merruput = new int[alen + blen];
        int pa = 0;
        int pb = 0;
        int pm = 0;
        int temp;
        for (; ; ) {
            if (pa == alen && pb == blen)//都遍历完了，退出为死循环
                break;
            else if (pa == alen)//数组a遍历完了，直接复制数组b
                temp = b[pb++];
            else if (pb == blen)//数组b遍历完了，直接复制数组a
                temp = a[pa++];
            else if (a[pa] <= b[pb])
                temp = a[pa++];
            else
                temp = b[pb++];
            merruput[pm++] = temp;
        }
    }
}
