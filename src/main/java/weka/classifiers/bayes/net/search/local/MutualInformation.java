package weka.classifiers.bayes.net.search.local;

import java.util.Enumeration;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import weka.attributeSelection.GainRatioAttributeEval;
import weka.classifiers.bayes.BayesNet;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * <!-- globalinfo-start -->
 * This Bayes Network learning algorithm determines the mutual information 
 * of the predictive variables and the class variable....<br/>
 * <br/>
 * 
 * <!-- options-start --> Valid options are:
 * <p/>
 * 
 * 
 * <!-- options-end -->
 * 
 *  */
public class MutualInformation extends LocalScoreSearchAlgorithm {
    
    /** probability of significance for the Chi2 test */
    double p;
    
    /**
     * This is the most class parents added to each feature, and also the length of the per-feature
     * top-score arrays in buildStructure. buildStructure_pruebaConInformationGain overwrites it
     * with 10.
     */
    int m_nMaxNrOfParents;

    /** constructor, sets prob. of Chi2 test to .05 and max number of parents to 5 */
    public MutualInformation(){
        p=.05;
        m_nMaxNrOfParents = 5;
    }
    
    /**
     * maxParents sets array sizes in buildStructure, so it must not be negative.
     */
    public MutualInformation(int maxParents, double p){
        this.p=p;
        this.m_nMaxNrOfParents = maxParents;
    }
    
   
    /**
     * Every attribute from the class index to the last is treated as a class, and every attribute
     * before it as a feature. Each feature gets as parents up to m_nMaxNrOfParents classes whose
     * MI with it passes a chi-square test, highest MI first.
     */
    public void buildStructure(BayesNet bayesNet, Instances instances) throws Exception {
        
        final int classInit, numClasses;
        classInit = instances.classIndex();
        // For example, with 10 attributes and class index 7, attributes 7, 8 and 9 are classes and
        // numClasses = 3.
        numClasses = instances.numAttributes() - classInit;
        int iClass;  
        
        // This is cleared before super.buildStructure, so the starting structure is built without
        // the naive Bayes arcs. All class arcs then come from the test below.
        m_bInitAsNaiveBayes = false;
        super.buildStructure(bayesNet, instances);
        
        
        // add arcs
        int numAttrs = instances.numAttributes();
        
        for (int iAttr = 0; iAttr < classInit; iAttr++) {
            //Initialize variables
            double [] MI_scores=calculateMI(instances, iAttr);
            
            // Slots start with score 0 and index -1. A slot still at -1 after the scan adds no
            // arc.
            double [] max_MI_scores = new double[m_nMaxNrOfParents];
            int[] attrWith_max_MI_scores= new int[m_nMaxNrOfParents];
            for (int i= 0; i< m_nMaxNrOfParents; i++){
                attrWith_max_MI_scores[i]=-1;
            }

            for (iClass = 0; iClass < numClasses; iClass++) {
                int currentClassIndex= classInit+iClass;
                // These are the degrees of freedom of the independence test. For example, a
                // 3-valued feature and a 2-valued class give (3-1)*(2-1) = 2.
                int df = (instances.attribute( iAttr ).numValues()-1)
                        *(instances.attribute(currentClassIndex).numValues()-1);
                double ChiSquareValue = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - p);
                // 2·N·MI is compared with the upper-tail chi-square point at p for df degrees of
                // freedom, 0 when df is 0. calculateMI returns MI in bits, so it is turned into
                // nats here, the unit in which 2·N·MI follows the chi-square distribution.
                double testValue = 2*instances.numInstances()
                        *MI_scores[iClass]*Math.log(2.0);
                
                if ( testValue > ChiSquareValue )
                {
                    // The weakest slot is replaced only by a strictly higher MI. On ties the
                    // earliest slot holding the minimum is chosen.
                    int pos= Utils.minIndex(max_MI_scores);
                    if (MI_scores[iClass]>max_MI_scores[pos]){
                        max_MI_scores[pos]=MI_scores[iClass];
                        attrWith_max_MI_scores[pos]=currentClassIndex; 
                    }
                }
            }
            for (int i= 0; i< m_nMaxNrOfParents; i++){
                if (attrWith_max_MI_scores[i]!=-1){
                    // The arc runs from class to feature: the class becomes a parent of iAttr.
                    bayesNet.getParentSet(iAttr).addParent(attrWith_max_MI_scores[i], instances);
                }
            }
        }
    }
	
    
    /**
     * This selects in the other direction. For each class, up to m_nMaxNrOfParents features with
     * the highest gain ratio get that class as parent. It overwrites m_nMaxNrOfParents with 10 and
     * leaves the class index of instances on the last attribute.
     */
    public void buildStructure_pruebaConInformationGain(BayesNet bayesNet, Instances instances) throws Exception {
        
        final int classInit, numClasses;
        classInit = instances.classIndex();
        numClasses = instances.numAttributes() - classInit;
        int iClass;  
        
        m_bInitAsNaiveBayes = false;
        m_nMaxNrOfParents = 10;
        super.buildStructure(bayesNet, instances);
        
        
        // add arcs
        int numAttrs = instances.numAttributes();
        
        for (iClass = 0; iClass < numClasses; iClass++) {
            
            int currentClassIndex= classInit+iClass;
            // The evaluator scores features against the current class index, so the index is moved
            // to each class in turn before buildEvaluator.
            instances.setClassIndex(currentClassIndex);
            GainRatioAttributeEval gr= new GainRatioAttributeEval();
            gr.buildEvaluator(instances);
            
            FastVector bestGainRatioScores = new FastVector();
            FastVector indexBestGainRatios = new FastVector();
            
            // bestGainRatioScores is kept in descending order, with indexBestGainRatios in step.
            // After each pass both hold at most m_nMaxNrOfParents entries.
            for (int iAttr = 0; iAttr < classInit; iAttr++) {
                double gainRatioScore = gr.evaluateAttribute(iAttr);
                int possition= -1;
                //finds the possition which the gainRatioScore has in bestGainRatioScores
                if (bestGainRatioScores.size()==0){
                    possition=0;
                }else{

                    Enumeration enumeration = bestGainRatioScores.elements();
                    int iPar = 0;
                    boolean found = false;
                    // The position is the first stored score strictly below the new one, so a tie
                    // goes after the scores already stored. For example, with limit 2, stored
                    // [0.5, 0.3] and new score 0.4, the score is inserted at 1, giving [0.5, 0.4,
                    // 0.3], which is then trimmed to [0.5, 0.4].
                    while (enumeration.hasMoreElements() && !found){
                        double val = ((Double) enumeration.nextElement()).doubleValue();
                        if (gainRatioScore>val){
                            possition=iPar;
                            found = true;
                        }
                        iPar= iPar + 1;
                    }
                }
                //the gainRatioScore is a new max score for the class currentClassIndex
                if (possition!=-1 && possition<m_nMaxNrOfParents){
                    // insert gainRatioScore as the newest bestGainRatioScore
                    bestGainRatioScores.insertElementAt( new Double(gainRatioScore), possition);
                    indexBestGainRatios.insertElementAt(new Integer( iAttr), possition );
                }else{
                    //the gainRatioScore is not higher than any stored score, but there are fewer than m_nMaxNrOfParents
                    if(possition==-1 && bestGainRatioScores.size()<m_nMaxNrOfParents){
                        // A score is appended only while the list is short. A lower score on a
                        // full list is dropped.
                        bestGainRatioScores.addElement(new Double(gainRatioScore) );
                        indexBestGainRatios.addElement(new Integer(iAttr) );
                    }
                }
                //if there are m_nMaxNrOfParents+1 I delete the last one
                if(bestGainRatioScores.size()>m_nMaxNrOfParents){
                    // An insertion into a full list leaves one entry too many, and the lowest one,
                    // at the end, is removed.
                    bestGainRatioScores.removeElementAt(bestGainRatioScores.size()-1);
                    indexBestGainRatios.removeElementAt(indexBestGainRatios.size()-1);
                }
            }
            
            Enumeration enumeration = indexBestGainRatios.elements();
            int iPar = 0;
            while (enumeration.hasMoreElements()){
                int attIndex = ((Integer) enumeration.nextElement()).intValue();
                bayesNet.getParentSet(attIndex).addParent(classInit+iClass, instances);
                iPar= iPar + 1;
            }
        }
    }
    
	
    // computes the mutual information between the attribute attrIndex and each of the class attributes
     private double[] calculateMI(Instances data, int attrIndex) throws Exception {
        // This returns one value per class attribute, in bits, with MI_values[i] belonging to
        // attribute classInit + i. It throws if the feature or any class attribute is not nominal.
        int classInit=data.classIndex();
        int numClasses=data.numAttributes()-data.classIndex();
        
        Attribute attr = data.attribute(attrIndex);
        double [] MI_values = new double[numClasses];
        
        // Gather information form the data base
        int[][][] m_MI_NumClassClassAttr = new int[numClasses][][];
        int[] m_MI_NumAttr  = new int[attr.numValues()];
        int[][] m_MI_NumClass  = new int[numClasses][];

        // initialize the counters
        for ( int iClass = 0; iClass < numClasses; iClass++ ) {
            Attribute classAttr = data.attribute(iClass+classInit);
            //verifies
            if ( !attr.isNominal() | !classAttr.isNominal() ) {
                throw new Exception("Only Nominal attributes are valid for Mutual Information structural building.");
            }
            int m_Attr_NumValues = attr.numValues();
            m_MI_NumClassClassAttr[iClass] = new int[classAttr.numValues()][];
            // to count the values of Class
            m_MI_NumClass[iClass] = new int[classAttr.numValues()];
            for ( int iClassValue = 0; iClassValue < classAttr.numValues(); iClassValue++ ) {
                // to count the possible values of attributes
                m_MI_NumClassClassAttr[iClass][iClassValue] = new int[m_Attr_NumValues];
            }
        } // for
        
         
        //Loop over all the instances for all the classes
        Enumeration enum_Instances =data.enumerateInstances();
        while (enum_Instances.hasMoreElements()) {
            Instance inst=(Instance)enum_Instances.nextElement();
            //    for each instance
            // counts for the current attribute
            int attrValue = (int)inst.value(attrIndex);
            m_MI_NumAttr[ attrValue ]++;
                for(int iClass = 0; iClass <numClasses; iClass++) {
                    //        for each class
                    int classValue = (int)inst.value(iClass+classInit);
                    //Counts for the class iClass
                    m_MI_NumClass[iClass][classValue]++;
                    //joint counts of class value and attribute value
                    m_MI_NumClassClassAttr[iClass][classValue][attrValue]++;
                }
                // for each class
            
        }       // for each instance
        
        // With no instances every probability below is 0/0 = NaN, and every MI value comes out as
        // 0.
        double m_MI_numInst = (double)data.numInstances();
        
        //calculate the probability Px (probability for the attribute X)
        
        double[] pX = new double[attr.numValues() ];
        for ( int iAttrValues = 0; iAttrValues < attr.numValues();
        iAttrValues++ ) {
            pX[ iAttrValues ] = m_MI_NumAttr[iAttrValues ]
            /m_MI_numInst;
        }
        
        // calculate the mutual information for each class
        for ( int iClass = 0; iClass < numClasses; iClass++ ) {
            
            Attribute classAttr = data.attribute(iClass+classInit);
            int m_Class_numValues = classAttr.numValues();
            
            //calculate the mutual information for pairs (attribute, given the Class i)
            for ( int iClassValue = 0; iClassValue< m_Class_numValues;
            iClassValue++ ) {
                //calculate the probability Pc (probability for the class attribute)
                double pC= m_MI_NumClass[iClass][iClassValue]
                /m_MI_numInst;
                
                for ( int iAttrValue = 0;iAttrValue<attr.numValues();
                iAttrValue++ ) {
                    //calculate the joint probability of each attribute value and the value iClassValue for the class i
                    double pXC = m_MI_NumClassClassAttr[iClass][iClassValue][iAttrValue]/ m_MI_numInst;
                    // Dividing by log 2 gives base-2 logs, so MI is in bits. For example, for two
                    // binary variables with p(x,c) = 0.5 on two cells, 0 on the others, and all
                    // marginals 0.5, the result is 2·0.5·log2(0.5/0.25) = 1 bit.
                    double partial_MI = pXC *(Math.log(pXC
                            /(pX[iAttrValue]* pC))/Math.log(2.0));
                    // A cell with no instances gives 0·log 0 = NaN, and it is taken as 0.
                    if (Double.isInfinite(partial_MI)||Double.isNaN(partial_MI))
                        partial_MI=0;
                    MI_values[iClass] +=  partial_MI;
                    
                } // end for
                
            }// end for
            
            
        } // end for
        return MI_values;
    } // end calculateMI

    /**
	 * Returns an enumeration describing the available options
	 * 
	 * @return an enumeration of all the available options
	 */
    public Enumeration listOptions() {
        
        return super.listOptions();
    } // listOptions
    
    /**
	 * Parses a given list of options.
	 * 
	 * @exception Exception
	 *                if an option is not supported
	 */
    public void setOptions(String[] options) throws Exception {
        super.setOptions(options);
        
    } // setOptions
    
    /* sets the probability of the Chi2 test
     * @param p probability level */
    public void setSignificanceLevel(double p){
        this.p=p;
    }

    
    /**
	 * Gets the current settings
	 * 
	 * @return an array of strings suitable for passing to setOptions()
	 */
    public String[] getOptions() {
        
        String[] current = super.getOptions();
        
        return current;
    } // getOptions
    
    /**
	 * Returns a description of the algorithm.
	 * 
	 * @return a description of the search method
	 */
    public String globalInfo() {
        return "This Bayes Network learning algorithm determines the mutual information "
        + " of the predictive variables and the class variable....";
    } // globalInfo
    
    
} // class MutualInformation
