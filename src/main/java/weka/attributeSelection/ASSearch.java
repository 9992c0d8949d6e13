package weka.attributeSelection;

import java.io.Serializable;

import weka.core.Instances;
import weka.core.Utils;

/** 
 * Abstract scheme for searching for attribute subsets.
 * */
public abstract class ASSearch
  implements Serializable {
  
  /* 
   * Searches the attribute subset space by using the
   * provided attribute subset evaluator
   *
   * @param ASEval the attribute evaluator to guide the search
   * @param data the training instances.
   * @return an array (not necessarily ordered) of selected attribute indexes 
   * @exception Exception if the search can't be completed
   * */
    public abstract int[] search(ASEvaluation ASEval,
			  Instances data)
    throws Exception;


  /**
   * The named scheme must be a subclass of ASSearch; options are handed on to it.
   */
  public static ASSearch forName(String searchName, String [] options)
  	throws Exception {
    return (ASSearch) 
      Utils.forName(
        ASSearch.class, 
    	searchName, 
    	options);
  }

}
