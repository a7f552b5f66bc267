/*
 * Collects Oracle sequence names and creates those that do not yet exist. addSequence registers
 * names in the singleton's list, skipping exact duplicates. create then counts each name in
 * all_sequences through the JdbcTemplate of the JdbcDao bean, runs CREATE SEQUENCE for those with
 * a count of 0, and empties the list. Names must therefore be registered before create runs, and
 * again before any later run.
 */
package com.caltadex.core.dao;

import com.caltadex.core.smart.SmartHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class SequenceGeneratorUtil {
	
	/**
	 * 日志
	 */
	private Logger logger = Logger.getLogger(SequenceGeneratorUtil.class);
	
	/**
	 * 实例化实例
	 */
	private static SequenceGeneratorUtil sequenceGeneratorUtil = new SequenceGeneratorUtil();
	
	/**
	 * 序列对应的名称
	 */
	private List<String> sequenceNames = new LinkedList<String>();
	
	/**
	 * 查询Sequence的SQL
	 */
	private static final String query = "select count(*) from all_sequences where SEQUENCE_NAME='%s'";
	
	/**
	 * 创建指定Sequence的SQL
	 */
	private static final String create = "CREATE SEQUENCE %s MINVALUE 1 NOMAXVALUE  INCREMENT BY 1 START WITH 1 NOORDER NOCYCLE";
	
	/**
	 * 私有构造函数，单例
	 */
	private SequenceGeneratorUtil() {}
	
	/**
	 * 获取实例
	 * @return
	 */
	public static SequenceGeneratorUtil getInstance(){
		return sequenceGeneratorUtil;
	}
	
	/**
	 * 登记需要检查创建的Sequence
	 * @param sequenceName
	 */
	public void addSequence(String sequenceName){
		logger.debug("增加Sequence:"+sequenceName);
		
		// 数据序列目标中不含有，则加入
		if(false == sequenceNames.contains(sequenceName)){
			// The comparison is exact, so "seq_a" and "SEQ_A" are both kept.
			sequenceNames.add(sequenceName);
		}
	}
	
	/**
	 * 创建所有数据库不存在的Sequence
	 */
	public void create(){
		logger.debug("开始在数据库中创建Sequence");
		JdbcDao jdbc = SmartHelper.getBean(JdbcDao.class);
		JdbcTemplate jdbcTemplate = jdbc.getJdbcTemplate();
		for(String sequence : sequenceNames){
			logger.debug("检查Sequence:"+sequence+"是否需要创建");
			// The sequence is created unquoted, so the database keeps its name in upper case.
			String sql = String.format(query, sequence.toUpperCase());
			Number number = jdbcTemplate.queryForObject(sql, Long.class);
			if(null == number){
				logger.error("查询Sequence:"+sequence+"失败");
			}else if(0 == number.longValue()){
				logger.debug("Sequence:"+sequence+"不存在，需要创建");
				sql = String.format(create, sequence);
				jdbcTemplate.execute(sql);
			}else{
				logger.debug("Sequence:"+sequence+"存在，不需要创建");
			}
		}
		// The list is cleared only after the loop finishes, so an exception thrown partway through
		// leaves it intact.
		sequenceNames.clear();
		logger.debug("结束在数据库中创建Sequence");
	}
}
