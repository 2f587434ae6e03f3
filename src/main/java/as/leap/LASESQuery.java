/*
 * Collects the parameters of a search over one or more object classes and turns them into a JSON
 * request body. Class names accumulate in a set. Sort keys build up into one string joined with
 * the COMMA separator, with a leading minus for descending. The query is held either as raw JSON
 * or as a builder; the setters never leave both set. toJson emits only the parts that are set.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.utils.LASUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于查询的类
 */
public class LASESQuery<T extends LASObject> {
	public static enum Operator {
		OR, AND;
	}

	/**
	 * A set, so adding the same class twice keeps one entry.
	 */
	private Set<String> classNames = new HashSet<String>();
	private JSONObject queryBody;
	private AbstractESQueryBuilder queryBuilder;
	
	// It should be a join String. May look like: price,-date
	// "price" means ascending, while "-date" means descending.
	private String orderKey;
	/**
	 * -1 means unset; toJson sends size only when the limit is greater than zero.
	 */
	private int limit;
	/**
	 * Sent as from only when greater than zero.
	 */
	private int skip;

	public LASESQuery(String className) {
		classNames.add(className);
		limit = -1;
		skip = 0;

		queryBody = null;
		queryBuilder = null;
	}

	public LASESQuery(Class<T> clazz) {
		this(LASObject.getClassNameOf(clazz));
	}

	/**
	 * 返回一个Query，用于查找类型为{@code clazz}的LASObject
	 * 
	 * @param clazz
	 *            待查找的类型
	 * @return 可用于查找的query
	 */
	public static <T extends LASObject> LASESQuery<T> getQuery(Class<T> clazz) {
		return new LASESQuery<T>(clazz);
	}

	public static <T extends LASObject> LASESQuery<T> getQuery(String className) {
		return new LASESQuery<T>(className);
	}

	/**
	 * 添加一个待查找的类型
	 * 
	 * @param className
	 *            类型
	 */
	public void addClass(String className) {
		classNames.add(className);
	}

	/**
	 * 生成一个用于查找的参数
	 * 
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject paramsJson = new JSONObject();
		// A limit of 0 passes setLimit but is left out here, the same as unset.
		if (limit > 0) {
			paramsJson.put("size", limit);
		}
		if (skip > 0) {
			paramsJson.put("from", skip);
		}
		if (!TextUtils.isEmpty(orderKey)) {
			paramsJson.put("order", orderKey);
		}
		if (queryBody != null) {
			paramsJson.put("query", queryBody);
		}
		// The setters keep at most one of the two non-null, so only one query value is written.
		if (queryBuilder != null) {
			paramsJson.put("query", queryBuilder.toJson());
		}

		return paramsJson;
	}

	/**
	 * 是否设置了查询条件
	 */
	public boolean hasQuery() {
		boolean result = queryBody != null;
		// True when either form of query is held.
		result = queryBuilder == null ? result : true;
		return result;
	}

	/**
	 * 当前为空实现
	 * 
	 * @param queryBody
	 */
	public void applyQueryBody(JSONObject queryBody) {
	}

	/**
	 * 设置查询参数
	 * 
	 * @param queryBody
	 */
	public void setQueryBody(JSONObject queryBody) {
		this.queryBody = queryBody;
		this.queryBuilder = null;
	}

	public void setQuery(AbstractESQueryBuilder queryBuilder) {
		this.queryBuilder = queryBuilder;
		this.queryBody = null;
	}

	/**
	 * 按升序添加查询的排列列的名字
	 * 
	 * @param columnName
	 */
	public LASESQuery<T> addAscendingOrder(String columnName) {
		// Example: addAscendingOrder("price") gives "price", and a following
		// addDescendingOrder("date") appends the separator and "-date".
		if (TextUtils.isEmpty(orderKey)) {
			orderKey = columnName;
		} else {
			orderKey += LASUtils.Separator.COMMA.value() + columnName;
		}
		return this;
	}

	/**
	 * 按降序添加查询的排列列的名字
	 * 
	 * @param columnName
	 */
	public LASESQuery<T> addDescendingOrder(String columnName) {
		if (TextUtils.isEmpty(orderKey)) {
			orderKey = "-" + columnName;
		} else {
			orderKey += (LASUtils.Separator.COMMA.value() + "-" + columnName);
		}
		return this;
	}

	/**
	 * 设置按升序排列的列名
	 * 
	 * @param columnName
	 */
	public LASESQuery<T> orderByAscending(String columnName) {
		// Replaces any sort keys added before, unlike addAscendingOrder, which appends.
		orderKey = columnName;
		return this;
	}

	/**
	 * 设置按降序排列的列名
	 * 
	 * @param columnName
	 */
	public LASESQuery<T> orderByDescending(String columnName) {
		orderKey = "-" + columnName;
		return this;
	}

	public Set<String> getClassNames() {
		return Collections.unmodifiableSet(classNames);
	}

	/**
	 * HashSet iteration decides the output order, so {A, B} may give "A,B" or "B,A". The result is
	 * null when the set is empty.
	 */
	public String joinClassNames() {
		String result;
		if (classNames.isEmpty()) {
			result = null;
		} else {
			StringBuilder builder = new StringBuilder();
			boolean isFirst = true;
			for (String className : classNames) {
				if (!isFirst) {
					builder.append(",");
				} else {
					isFirst = false;
				}
				builder.append(className);
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * 最多一次只能取200条数据
	 * 
	 * @param limit
	 * @return LASESQuery<T>
	 */
	public LASESQuery<T> setLimit(int limit) {
		// Allowed range is 0 to 200 inclusive; 201 or -1 throws.
		if (limit < 0 || limit > 200) {
			throw new IllegalArgumentException("limit is out of range.");
		}
		this.limit = limit;
		return this;
	}

	/**
	 * 获取要取多少条数据
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * 设置跳过多少条数据，分页时有用
	 * 
	 * @param skip
	 * @return LASESQuery<T>
	 */
	public LASESQuery<T> setSkip(int skip) {
		// Not range-checked; values of zero or below are left out of toJson.
		this.skip = skip;
		return this;
	}

	/**
	 * 获取要跳过多少条数据，分页时有用
	 */
	public int getSkip() {
		return skip;
	}

}
