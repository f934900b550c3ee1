/*
 * Reads and writes rows of the download_info table, each holding one download's thread id, byte
 * range, completed size, URL, cover, title, state and total file size. A shared instance is set up
 * with initializeInstance and fetched with getInstance; openDatabase must then be called before
 * any query or update, since those all use the db field it fills. openDatabase and closeDatabase
 * keep a count so the connection is opened on the first open and closed when every open has been
 * matched by a close. Lookups match rows by urlString or by title, and where several rows match,
 * the single-value getters keep the values of the last row read.
 */
package com.zaldavo.vrlockscreen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldavo.vrlockscreen.download.DownLoader;
import com.zaldavo.vrlockscreen.download.ThreadDownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDao {
    /**
     * Filled only by openDatabase; every query and update below reads it, so it is null until
     * openDatabase has run at least once.
     */
    private SQLiteDatabase db;
    /**
     * Static, so each new DownloadDao reassigns the same shared field, and the helper it gets is
     * itself a single instance.
     */
    private static DownLoadDbHelper dbHelper;

    /**
     * Number of openDatabase calls not yet matched by closeDatabase; for example open, open, close
     * leaves 1 and keeps db open.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public DownloadDao(Context context) {
        dbHelper = DownLoadDbHelper.getInstanceDownLoadDbHelper(context);
    }
    private static DownloadDao instance;

    /**
     * Builds the instance only once; later calls, even with another Context, leave the first one
     * in place.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
    }

    /**
     * Throws IllegalStateException instead of building lazily, because no Context is available
     * here.
     */
    public static synchronized DownloadDao getInstance() {

        if (instance == null) {
            throw new IllegalStateException(DownloadDao.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the step from 0 to 1 fetches the writable database; later callers get the same
        // handle.
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }


    public synchronized void closeDatabase() {
        // Closes only when the count drops back to 0, so one caller closing does not cut off
        // others still using db.
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            db.close();

        }
    }

    /**
     * Returns true when no row has this URL: info stays null unless the loop reads at least one
     * row. A RuntimeException during the query also leaves info null, so the URL then counts as
     * absent.
     */
    public boolean unhasInfo(String urlString){
        ThreadDownloadInfo info = null;
        String sql = "select * from download_info where urlString=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,new String[]{urlString});
            while(cursor.moveToNext()){
                info = new ThreadDownloadInfo(cursor.getInt(0)
                        ,cursor.getLong(1) ,cursor.getLong(2)
                        ,cursor.getLong(3),cursor.getString(4)
                        ,cursor.getString(5),cursor.getString(6),cursor.getInt(7)
                        ,cursor.getLong(8));

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return info == null;
        }

    }
    /**
     * Returns true when at least one row has this title; an error during the query leaves info
     * null and yields false.
     */
    public boolean unhasTitle(String title){
        ThreadDownloadInfo info = null;
        String sql = "select * from download_info where title=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,new String[]{title});
            while(cursor.moveToNext()){
                info = new ThreadDownloadInfo(cursor.getInt(0)
                        ,cursor.getLong(1) ,cursor.getLong(2)
                        ,cursor.getLong(3),cursor.getString(4)
                        ,cursor.getString(5),cursor.getString(6),cursor.getInt(7)
                        ,cursor.getLong(8));

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
                cursor.close();
            return info != null;
        }

    }
    /**
     * Removes every row with this title, not only one thread's row.
     */
    public void deleteTitle(String title){
        db.delete("download_info","title=?",new String[]{title});
    }
    public void deleteUrl(String url){
        db.delete("download_info","urlString=?",new String[]{url});
    }
    /**
     * Scans all rows and stops at the first one whose state column (index 7) equals
     * DownLoader.DOWNLOADING; an empty table gives false.
     */
    public boolean getState(){
        boolean isHava = false;
        List<ThreadDownloadInfo>  threadDownloadInfoArrayList = new ArrayList<>() ;

        Cursor cursor = null;
        try {
            cursor = queryTheCursor();
            while(cursor.moveToNext()){
                if (cursor.getInt(7) == DownLoader.DOWNLOADING){
                    isHava = true;
                    break;
                }

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return isHava;
        }
    }
    /**
     * Returns the state of the last row read for this URL, or 0 when no row matches or the query
     * fails.
     */
    public int getOneState(String urlString){
        String sql = "select * from download_info where urlString=?";
        Cursor cursor = null;
        int state = 0;
        try {
            cursor = db.rawQuery(sql,new String[]{urlString});
            while(cursor.moveToNext()){
                state = cursor.getInt(7);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return state;
        }
    }
    /**
     * Same as getOneState but keyed by title; 0 when nothing matches.
     */
    public int getOneStateTitle(String title){
        String sql = "select * from download_info where title=?";
        Cursor cursor = null;
        int state = 0;
        try {
            cursor = db.rawQuery(sql,new String[]{title});
            while(cursor.moveToNext()){
                state = cursor.getInt(7);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return state;
        }
    }
    /**
     * Reads the fileSize column (index 8) of the last matching row; 0 when the URL is not stored.
     */
    public long getFileSize(String urlString){
        String sql = "select * from download_info where urlString=?";
        Cursor cursor = null;
        long filesize = 0;
        try {
            cursor = db.rawQuery(sql,new String[]{urlString});
            while(cursor.moveToNext()){
                filesize = cursor.getLong(8);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return filesize;
        }
    }
    public long getFileSizeFromTitle(String title){
        String sql = "select * from download_info where title=?";
        Cursor cursor = null;
        long filesize = 0;
        try {
            cursor = db.rawQuery(sql,new String[]{title});
            while(cursor.moveToNext()){
                filesize = cursor.getLong(8);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
                cursor.close();
            return filesize;
        }
    }
    /**
     * Compares compelete_size (index 3) with fileSize (index 8) of the last row for the URL; for
     * example 5000 and 5000 gives true, 4096 and 5000 gives false. With no matching row both stay
     * 0, so the result is true.
     */
    public boolean checkCompareSize(String urlString){
        String sql = "select * from download_info where urlString=?";
        Cursor cursor = null;
        long comparesize = 0;
        long filesize = 0;
        try {
            cursor = db.rawQuery(sql,new String[]{urlString});
            while(cursor.moveToNext()){
                comparesize = cursor.getLong(3);
                filesize = cursor.getLong(8);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return comparesize == filesize;
        }
    }
    /**
     * Maps a title to the urlString (index 4) of the last row with that title, or null when none
     * matches.
     */
    public String getUrlString(String title){
        String sql = "select * from download_info where title=?";
        Cursor cursor = null;
        String urlstring = null;
        try {
            cursor = db.rawQuery(sql,new String[]{title});
            while(cursor.moveToNext()){
                urlstring = cursor.getString(4);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
            return urlstring;
        }
    }
    /**
     * Title-keyed form of checkCompareSize; it also returns true when no row has the title, since
     * both values stay 0.
     */
    public boolean checkCompareSizeFromTitle(String title){
        String sql = "select * from download_info where title=?";
        Cursor cursor = null;
        long comparesize = 0;
        long filesize = 0;
        try {
            cursor = db.rawQuery(sql,new String[]{title});
            while(cursor.moveToNext()){
                comparesize = cursor.getLong(3);
                filesize = cursor.getLong(8);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
                cursor.close();
            return comparesize == filesize;
        }
    }
    /**
     * Updates the state column of every row with this URL; an error is printed and otherwise
     * ignored.
     */
    public void setOneState(String urlString,int state){
        try {
            ContentValues cv = new ContentValues();
            cv.put("state", state);
            db.update("download_info", cv, "urlString = ?", new String[] {urlString});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    public void setOneFileSize(String urlString,long filesize){
        try {
            ContentValues cv = new ContentValues();
            cv.put("fileSize", filesize);
            // end_pos holds the last byte index, so a 1000-byte file gets end_pos 999.
            cv.put("end_pos",filesize-1);
            db.update("download_info", cv, "urlString = ?", new String[] {urlString});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    /**
     * Moves every row whose state is not DownLoader.FINISH to DownLoader.PAUSE. Each update is
     * keyed by that row's urlString, so all rows sharing the URL change together.
     */
    public void setState(){
        Cursor cursor = null;
        try {
            cursor = queryTheCursor();
            while (cursor.moveToNext()) {
                if (cursor.getInt(7) != DownLoader.FINISH) {
                    ContentValues cv = new ContentValues();
                    cv.put("state", DownLoader.PAUSE);
                    db.update("download_info", cv, "urlString = ?", new String[]{cursor.getString(4)});
                }
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
            cursor.close();
        }
    }
    /**
     * Inserts all rows in one transaction; if any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the whole batch, and the exception reaches the caller.
     * An empty list commits nothing.
     */
    public void saveInfos(List<ThreadDownloadInfo> infos) {

        db.beginTransaction();

        try {
            for (ThreadDownloadInfo info : infos) {
                // Values are positional and must follow the CREATE TABLE column order: thread_id,
                // start_pos, end_pos, compelete_size, urlString, coverString, title, state,
                // fileSize.
                db.execSQL(

                        "INSERT INTO download_info"
                                + " VALUES(?, ?, ?, ?, ? ,?,?,?,?)",
                        new Object[]{info.getThreadId(), info.getStartPos(),
                                info.getEndPos(),
                                info.getCompleteSize(),
                                info.getUrlString(),
                                info.getCoverString(),
                                info.getTitle(),
                                info.getState(),
                                info.getFileSize()
                        });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns one ThreadDownloadInfo per row stored for the URL, in the order the query yields
     * them; the list is empty when none match or the query fails.
     */
    public List<ThreadDownloadInfo> getInfos(String urlString) {
        List<ThreadDownloadInfo> list = new ArrayList<ThreadDownloadInfo>();
        String sql = "select * from download_info where urlString=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,new String[]{urlString});
            while(cursor.moveToNext()){
                // Column indexes follow the table's declared order because the query selects every
                // column.
                ThreadDownloadInfo info = new ThreadDownloadInfo(cursor.getInt(0)
                        ,cursor.getLong(1)
                        ,cursor.getLong(2)
                        ,cursor.getLong(3)
                        ,cursor.getString(4)
                        ,cursor.getString(5)
                        ,cursor.getString(6)
                        ,cursor.getInt(7)
                        ,cursor.getLong(8));
                list.add(info);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
                cursor.close();
            return list;
        }
    }
    /**
     * Loads every row of the table into a new list, which is empty on an empty table or a failed
     * query.
     */
    public List<ThreadDownloadInfo> query() {
        List<ThreadDownloadInfo>  threadDownloadInfoArrayList = new ArrayList<>() ;
        Cursor cursor = null;
        try {
            cursor = queryTheCursor();
            while(cursor.moveToNext()){
               ThreadDownloadInfo info = new ThreadDownloadInfo(cursor.getInt(0)
                       ,cursor.getLong(1) ,cursor.getLong(2)
                       ,cursor.getLong(3),cursor.getString(4)
                       ,cursor.getString(5),cursor.getString(6),cursor.getInt(7)
                       ,cursor.getLong(8));
               threadDownloadInfoArrayList.add(info);

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
                cursor.close();
            return threadDownloadInfoArrayList;
        }
    }

    /**
     * The caller owns the returned cursor and must close it, as getState, setState and query do in
     * their finally blocks.
     */
    public Cursor queryTheCursor() {

        Cursor c = db.rawQuery("SELECT * FROM download_info", null);

        return c;
    }


    /**
     * Writes threadId and completeSize to every row with this URL, not to one thread's row alone.
     */
    public void updateInfo(int threadId, long completeSize, String urlString) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("thread_id", threadId);
            cv.put("compelete_size", completeSize);
            db.update("download_info", cv, "urlString = ?", new String[] {urlString});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes through the helper without touching mOpenCounter, so the count keeps its value.
     */
    public void closeDB() {
        dbHelper.close();
    }

    /**
     * Same effect as deleteUrl: every row with this URL is removed.
     */
    public void deleteInfos(String urlString) {
        db.delete("download_info", "urlString=?", new String[] {urlString});
    }

    /**
     * Empties the table but keeps its schema.
     */
    public void deleteAllInfos() {
        db.execSQL("delete from download_info");
    }

}
