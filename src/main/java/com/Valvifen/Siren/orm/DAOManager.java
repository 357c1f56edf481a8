package com.Valvifen.Siren.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Valvifen.Siren.Models.Conver;
import com.Valvifen.Siren.Models.GroupTypeObj;
import com.Valvifen.Siren.Models.HuoDong;
import com.Valvifen.Siren.Models.ModelStature;
import com.Valvifen.Siren.Models.Recommend;
import com.Valvifen.Siren.Models.RightCat;
import com.Valvifen.Siren.Models.RightCatSub;
import com.Valvifen.Siren.Models.SpecialRemcommend;
import com.Valvifen.Siren.Models.ThemeModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's local cache (ORMLite over SQLite): the statures of the fitting room (the user's own
 * and the default one), the fitting room's clothes groups per model type, and the home page's
 * banners, recommendations, themes, activities and special recommendations, and the category
 * page's tree. The network answer
 * stays the truth; these tables only let a screen show something before it arrives.
 */
public class DAOManager {

	private static final String DATABASE_NAME = "siren.db";
	private static final int DATABASE_VERSION = 2;

	/** Columns filtered on; ORMLite names a column after its field. */
	private static final String COLUMN_MYSELF_STATURE = "bMySelftStature";
	private static final String COLUMN_DEFAULT_STATURE = "bDefaultStature";
	private static final String COLUMN_GROUP_MODEL_TYPE = "sex";

	private static final Class<?>[] TABLES = { ModelStature.class, GroupTypeObj.class,
			Conver.class, Recommend.class, HuoDong.class, ThemeModel.class,
			SpecialRemcommend.class, RightCat.class, RightCatSub.class };

	private static DAOManager sInstance;

	private final DatabaseHelper mHelper;

	private DAOManager(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public static synchronized DAOManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DAOManager(context.getApplicationContext());
		}
		return sInstance;
	}

	// ---- statures of the fitting room ----

	/** Every stature stored as the user's own (one per model type). */
	public List<ModelStature> queryMySelfStature() throws SQLException {
		Dao<ModelStature, Integer> dao = mHelper.getDao(ModelStature.class);
		return dao.queryBuilder().where().eq(COLUMN_MYSELF_STATURE, true).query();
	}

	/** The stored default stature, or null when none is stored. */
	public ModelStature queryDefaultStature() throws SQLException {
		Dao<ModelStature, Integer> dao = mHelper.getDao(ModelStature.class);
		return dao.queryBuilder().where().eq(COLUMN_DEFAULT_STATURE, true).queryForFirst();
	}

	public void addModelStature(ModelStature modelStature) throws SQLException {
		Dao<ModelStature, Integer> dao = mHelper.getDao(ModelStature.class);
		dao.create(modelStature);
	}

	public void deleteMySelfStature() throws SQLException {
		Dao<ModelStature, Integer> dao = mHelper.getDao(ModelStature.class);
		DeleteBuilder<ModelStature, Integer> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq(COLUMN_MYSELF_STATURE, true);
		deleteBuilder.delete();
	}

	public void deleteDefaultStature() throws SQLException {
		Dao<ModelStature, Integer> dao = mHelper.getDao(ModelStature.class);
		DeleteBuilder<ModelStature, Integer> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq(COLUMN_DEFAULT_STATURE, true);
		deleteBuilder.delete();
	}

	// ---- clothes groups of the fitting room, kept per model type in GroupTypeObj.sex ----

	public List<GroupTypeObj> queryAllModelStatureGroup(int modelType) throws SQLException {
		Dao<GroupTypeObj, Integer> dao = mHelper.getDao(GroupTypeObj.class);
		return dao.queryBuilder().where().eq(COLUMN_GROUP_MODEL_TYPE, modelType).query();
	}

	public void deleteAllModelStatureGroup(int modelType) throws SQLException {
		Dao<GroupTypeObj, Integer> dao = mHelper.getDao(GroupTypeObj.class);
		DeleteBuilder<GroupTypeObj, Integer> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq(COLUMN_GROUP_MODEL_TYPE, modelType);
		deleteBuilder.delete();
	}

	public void addModelStatureGroup(List<GroupTypeObj> groups) throws SQLException {
		addAll(GroupTypeObj.class, groups);
	}

	// ---- home page ----

	public List<Conver> queryAllConver() throws SQLException {
		return queryAll(Conver.class);
	}

	public void deleteAllConver() throws SQLException {
		deleteAll(Conver.class);
	}

	public void addConver(List<Conver> list) throws SQLException {
		addAll(Conver.class, list);
	}

	public List<Recommend> queryAllRecommend() throws SQLException {
		return queryAll(Recommend.class);
	}

	public void deleteAllRecommend() throws SQLException {
		deleteAll(Recommend.class);
	}

	public void addRecommend(List<Recommend> list) throws SQLException {
		addAll(Recommend.class, list);
	}

	public List<HuoDong> queryAllHuoDong() throws SQLException {
		return queryAll(HuoDong.class);
	}

	public void deleteAllHuoDong() throws SQLException {
		deleteAll(HuoDong.class);
	}

	public void addHuoDong(List<HuoDong> list) throws SQLException {
		addAll(HuoDong.class, list);
	}

	public List<ThemeModel> queryAllTheme() throws SQLException {
		return queryAll(ThemeModel.class);
	}

	public void deleteAllTheme() throws SQLException {
		deleteAll(ThemeModel.class);
	}

	public void addTheme(List<ThemeModel> list) throws SQLException {
		addAll(ThemeModel.class, list);
	}

	public List<SpecialRemcommend> queryAllSpecialRecommend() throws SQLException {
		return queryAll(SpecialRemcommend.class);
	}

	public void deleteAllSpecialRecommend() throws SQLException {
		deleteAll(SpecialRemcommend.class);
	}

	public void addSpecialRecommend(List<SpecialRemcommend> list) throws SQLException {
		addAll(SpecialRemcommend.class, list);
	}

	// ---- category page: its groups (with their main category) and sub categories ----

	public List<RightCat> queryAllRightCat() throws SQLException {
		return queryAll(RightCat.class);
	}

	public List<RightCatSub> queryAllRightCatSub() throws SQLException {
		return queryAll(RightCatSub.class);
	}

	public void deleteAllRightCat() throws SQLException {
		deleteAll(RightCat.class);
	}

	public void deleteAllRightCatSub() throws SQLException {
		deleteAll(RightCatSub.class);
	}

	public void addRightCat(List<RightCat> list) throws SQLException {
		addAll(RightCat.class, list);
	}

	public void addRightCatSub(List<RightCatSub> list) throws SQLException {
		addAll(RightCatSub.class, list);
	}

	// ---- shared ----

	/** All rows, in the order they were added. */
	private <T> List<T> queryAll(Class<T> clazz) throws SQLException {
		Dao<T, Integer> dao = mHelper.getDao(clazz);
		return dao.queryForAll();
	}

	private <T> void deleteAll(Class<T> clazz) throws SQLException {
		Dao<T, Integer> dao = mHelper.getDao(clazz);
		dao.deleteBuilder().delete();
	}

	/** Adds the rows in one transaction; null entries are skipped, a null list adds nothing. */
	private <T> void addAll(Class<T> clazz, final List<T> list) throws SQLException {
		if (list == null || list.isEmpty()) {
			return;
		}
		final Dao<T, Integer> dao = mHelper.getDao(clazz);
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (T item : list) {
						if (item != null) {
							dao.create(item);
						}
					}
					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	private static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			try {
				for (Class<?> table : TABLES) {
					TableUtils.createTableIfNotExists(connectionSource, table);
				}
			} catch (SQLException e) {
				throw new RuntimeException("Cannot create the cache tables", e);
			}
		}

		/** Every table is a cache of server data, so an upgrade simply starts them afresh. */
		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
				int oldVersion, int newVersion) {
			try {
				for (Class<?> table : TABLES) {
					TableUtils.dropTable(connectionSource, table, true);
				}
			} catch (SQLException e) {
				throw new RuntimeException("Cannot drop the cache tables", e);
			}
			onCreate(database, connectionSource);
		}
	}
}
