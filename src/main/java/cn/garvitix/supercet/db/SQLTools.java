package cn.garvitix.supercet.db;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.BookPageInfoBean;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ZipFile;

import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * The app's own database (cupboard over one SQLiteOpenHelper): the logged-in person, the
 * reading history, the page infos and the zip records. Each entity is a table named after its
 * class with an "_id" key.
 */
public class SQLTools extends SQLiteOpenHelper {

    public static final String DB_NAME = "supercet.db";
    public static final int DB_VERSION = 1;

    static {
        cupboard().register(Person.class);
        cupboard().register(BookInfoBean.class);
        cupboard().register(BookPageInfoBean.class);
        cupboard().register(ZipFile.class);
    }

    private static SQLTools sHelper = null;
    private static Context sContext = null;

    private SQLTools(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The compartment over the one writable database of the application.
     */
    public static synchronized DatabaseCompartment getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sHelper == null || sContext != app) {
            sHelper = new SQLTools(app);
            sContext = app;
        }
        return cupboard().withDatabase(sHelper.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }
}
