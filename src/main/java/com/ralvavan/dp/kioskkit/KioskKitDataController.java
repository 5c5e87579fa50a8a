/*
 * Opens the SQLite database "kioskkit.db" through OrmLite, creates a table for each of the seven
 * model classes and hands out one lazily built SuperDao per model. A stored schema version that
 * differs from the current one is handled by dropping every table and recreating it, so stored
 * rows do not survive an upgrade. The Issue and Source DAOs also reinstall a raw SQL trigger, but
 * only when their getter first runs on a given controller instance.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.StoreElement;
import com.ralvavan.dp.kioskkit.model.StoreModel;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/*package*/ class KioskKitDataController extends OrmLiteSqliteOpenHelper {

	/**
	 * Cached DAOs. Each stays null until its getter first runs and is then reused for the life of
	 * this controller.
	 */
	private SuperDao<Issue, String> issueDao;
	private SuperDao<Title, String> titleDao;
	private SuperDao<Product, String> productDao;
	private SuperDao<Source, String> sourceDao;
    private SuperDao<StoreModel, String> storeModelDao;
    private SuperDao<StoreElement, String> storeElementDao;
    private SuperDao<FeaturedItem, String> featuredItemDao;

	public KioskKitDataController(Context context) {
		// Schema version 32. Opening a database file stored with another version makes the helper
		// call onUpgrade.
		super(context, "kioskkit.db", null, 32);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// Tables are created one by one. An SQLException from any of them ends the sequence and is
		// discarded here, leaving the later tables uncreated.
		try {
			TableUtils.createTable(connectionSource, Product.class);
			TableUtils.createTable(connectionSource, Source.class);
			TableUtils.createTable(connectionSource, Issue.class);
			TableUtils.createTable(connectionSource, Title.class);
            TableUtils.createTable(connectionSource, StoreModel.class);
            TableUtils.createTable(connectionSource, StoreElement.class);
            TableUtils.createTable(connectionSource, FeaturedItem.class);
		} catch (SQLException e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Each drop passes true to ignore errors, so a table that is already missing does not
		// abort the upgrade. The tables are then rebuilt empty through onCreate, whatever the old
		// and new version numbers are.
		try {
            TableUtils.dropTable(connectionSource, FeaturedItem.class, true);
            TableUtils.dropTable(connectionSource, Source.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, Issue.class, true);
            TableUtils.dropTable(connectionSource, Title.class, true);
            TableUtils.dropTable(connectionSource, StoreElement.class, true);
            TableUtils.dropTable(connectionSource, StoreModel.class, true);
			onCreate(sqLiteDatabase);
		} catch (SQLException e) {
		}
	}

	public SuperDao<Issue, String> getIssueDao() {
		if (issueDao == null) {
			issueDao = new SuperDao<Issue, String>(getConnectionSource(), Issue.class);
			// Dropping before creating lets the trigger be installed again without failing when a
			// copy already exists in the database file.
			Trigger trigger = new KeepOldKindValueTrigger();
			issueDao.execRaw(trigger.getTriggerDrop());
			issueDao.execRaw(trigger.getTriggerCreate());
		}
		return issueDao;
	}

	public SuperDao<Title, String> getTitleDao() {
		if (titleDao == null) {
			titleDao = new SuperDao<Title, String>(getConnectionSource(), Title.class);
		}
		return titleDao;
	}

	public SuperDao<Product, String> getProductDao() {
		if (productDao == null) {
			productDao = new SuperDao<Product, String>(getConnectionSource(), Product.class);
		}
		return productDao;
	}

	public SuperDao<Source, String> getSourceDao() {
		if (sourceDao == null) {
			sourceDao = new SuperDao<Source, String>(getConnectionSource(), Source.class);
			// Uses the same drop-then-create order as the Issue DAO, with the
			// KeepSourceOldValuesTrigger statements run through the Source DAO.
			Trigger trigger = new KeepSourceOldValuesTrigger();
			sourceDao.execRaw(trigger.getTriggerDrop());
			sourceDao.execRaw(trigger.getTriggerCreate());
		}
		return sourceDao;
	}

    public SuperDao<StoreModel, String> getStoreModelDao() {
        if (storeModelDao == null) {
            storeModelDao = new SuperDao<StoreModel, String>(getConnectionSource(), StoreModel.class);
        }
        return storeModelDao;
    }

    public SuperDao<StoreElement, String> getStoreElementDao() {
        if (storeElementDao == null) {
            storeElementDao = new SuperDao<StoreElement, String>(getConnectionSource(), StoreElement.class);
        }
        return storeElementDao;
    }

    public SuperDao<FeaturedItem, String> getFeaturedItemDao() {
        if (featuredItemDao == null) {
            featuredItemDao = new SuperDao<FeaturedItem, String>(getConnectionSource(), FeaturedItem.class);
        }
        return featuredItemDao;
    }
}
