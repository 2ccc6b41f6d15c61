package app.core.base.data.local.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.autocue.App;
import com.android.autocue.app.index.bean.TeleprompterEntity;

import java.util.ArrayList;
import java.util.List;

/** 台词的本地存储（SQLite） */
public class PromptRepository extends SQLiteOpenHelper {
    private static final String TABLE = "prompt";
    private static volatile PromptRepository instance;

    public static PromptRepository getInstance() {
        if (instance == null) {
            synchronized (PromptRepository.class) {
                if (instance == null) {
                    instance = new PromptRepository(App.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private PromptRepository(Context context) {
        super(context, "prompt.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " content TEXT, date INTEGER, course INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 全部台词，日期新的在前 */
    public List<TeleprompterEntity> getAll() {
        List<TeleprompterEntity> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    public TeleprompterEntity getPromptById(long id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    public long insert(TeleprompterEntity entity) {
        long id = getWritableDatabase().insert(TABLE, null, values(entity));
        entity.setId(id);
        return id;
    }

    public int update(TeleprompterEntity entity) {
        return getWritableDatabase().update(TABLE, values(entity), "id = ?",
                new String[]{String.valueOf(entity.getId())});
    }

    public int delete(long id) {
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(TeleprompterEntity entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        values.put("content", entity.getContent());
        values.put("date", entity.getDate());
        values.put("course", entity.getCourse());
        return values;
    }

    private static TeleprompterEntity read(Cursor cursor) {
        TeleprompterEntity entity = new TeleprompterEntity();
        entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        entity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        entity.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        entity.setCourse(cursor.getInt(cursor.getColumnIndexOrThrow("course")));
        return entity;
    }
}
