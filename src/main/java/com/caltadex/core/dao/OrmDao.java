package com.caltadex.core.dao;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 
 * SPRING-DATA-JPA标准基础接口
 */

public interface OrmDao<T, ID extends Serializable> extends JpaRepository<T, ID>{
	
}
