/*
 * Contract for moving through a list of records: fetch the list, load more, track the current
 * index, and step to the next or previous item relative to a given one.
 */
package com.libs.dataBase;

import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.MyArrayList;

public interface ListController<T extends BaseDao> { 
	  public MyArrayList<T> getContentList();
	  public void loadMoreContents(Boolean needPull); 
	  public void updatePosition(Integer currIndex); 
	  public Integer getCurrIndex(T currContent); 
	  public T getNextContent(T currContent); 
	  public T getPrevContent(T currContent); 
	 }
