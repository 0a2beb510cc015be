package com.belravex.framework.sequence;

import javax.sql.DataSource;

/**
 * 序列号数据源感知接口
 */
public interface DataSourceAware {
	/**
	 * 设置数据源
	 * @param datasource
	 */
	void setDataSource(DataSource datasource);
}
