package weka;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.estimators.DiscreteEstimator;

/**
 * 
 * Class that implements the calculation of the marginal log likelihood of a
 * model with a hidden cluster variable C.
 * <p>
 * This class uses all cases of database dbc.
 *
 */
class logMarginalL {
	
	
/**
 * Every method reads the database cases in the same order, so case l always pairs with c[l].
 */
Instances dbc;
/**
 * c[l] is stored as a double but always holds an integer in [0, nClusters); it is set only by
 * nextInt and by selected_c.
 */
double[] c; // cluster assigned to each case.
int nClusters;
int nVars;   // not including C. 
Random rand;
/**
 * model[i] is 1 when variable i has the cluster C as parent and 0 when it has none; there is one
 * entry per attribute.
 */
int [] model;
boolean laplace = false;
/**
 * Counts are indexed [variable][parent state]. A variable without a parent has only row 0, and the
 * extra last row nVars holds the counts of C itself.
 */
DiscreteEstimator[][] Nijk;
/**
 * This Dirichlet hyperparameter is shared by every state of every variable.
 */
double alpha_ijk = 1;

    /**
     * Class constructor
     */
    public logMarginalL (Instances dbc, int nClusters, int [] parents) {		
	model=parents;
	rand = new Random();
	this.nClusters = nClusters;
	this.nVars = dbc.numAttributes();
	this.dbc=dbc;
	int nCases = dbc.numInstances();
	this.c = new double[nCases];
	
	for (int i=0; i<nCases; i++) {
		// rand is unseeded, so each instance starts from a different random partition.
		c[i]=rand.nextInt(nClusters);
	}
	
    }  	
    
    


    /**
     * Obtain sufficient statistics Nijk from data base and assignment of cases to
     * clusters. Use information of field this.c (cases to clusters assignment).
     */
    public DiscreteEstimator[][] calculateNijk () {
    		return this.calculateNijk (this.c);
    }
    
    /**
     * Obtain sufficient statistics Nijk from data base and the given
     * assignment of cases to clusters.
     */
    public DiscreteEstimator[][] calculateNijk (double c[]) {
    	// create
    	Nijk = new DiscreteEstimator[this.nVars+1][];
    	// The enumeration must yield the attributes in column order, one per variable, because the
    	// state count for variable i is read from it.
    	Enumeration varIt = dbc.enumerateAttributes();
    	
    	  for (int i = 0; i < this.nVars; i++) { 
    		  int nStates = ((weka.core.Attribute)varIt.nextElement()).numValues();
     	      // one estimator per state of the parents
     	      int statesOfParents;
     	      if(this.model[i]==0) // var i hasn't parents
     	    	  statesOfParents=1;
     	      else
     	    	  statesOfParents=this.nClusters;
     	      
     	     // Model entries are expected to be 0 or 1: the allocation here tests for 0, and the
     	     // counting below tests for 1.
     	     Nijk[i] = new DiscreteEstimator[statesOfParents];  

     	     // create estimators for all child's state and state of parents
     	     for (int iPa = 0; iPa<statesOfParents; iPa++) {
     	     		// laplace is false, so every count starts at zero.
     	     		Nijk[i][iPa] = new DiscreteEstimator(nStates, this.laplace);
     	     }
     	  }
     	  // create estimators for states of cluster
     	  Nijk[this.nVars] =  new DiscreteEstimator[1];
 	      Nijk[this.nVars][0] = new DiscreteEstimator(this.nClusters, this.laplace);
    	
    	
    	// Increment counts
    	Enumeration casesIt = dbc.enumerateInstances();
    	// i walks the cases in the same order as c, so c[i] is this case's cluster.
    	int i = 0;
    	while (casesIt.hasMoreElements()) {
    		Instance dataCase = (Instance)casesIt.nextElement();
    		for (int j=0; j<dataCase.numAttributes(); j++) {
    			// Variables with C as parent count into the row of the case's cluster; all other
    			// variables count into row 0.
    			if(this.model[j]==1)
    				this.Nijk[j][(int)c[i]].addValue(dataCase.value(j),1);
    			else 
    				this.Nijk[j][0].addValue(dataCase.value(j),1);
    			
    		}
    		// counts for C variable
    		this.Nijk[this.nVars][0].addValue(c[i],1);
    		i++;
    	}
		
		
		
		// The result is also left in the field Nijk, and every call rebuilds it from scratch.
		return Nijk;
    }
    

    
    /**
     * Calculates the Dirichlet density for multinomial variable var with data Nijk and parameters phi
     * @param Nijk estimator with states of the observation variable
     * @param Phi  matriz de parametros, first row parameter of var alone, second row parameters of var|C1, third
     * @param var number of variable
     * @param alpha_ijk hiperparameter of Dirichlet density (same for all states of vble)
     * @return density of Dirichlet for phi_ij params
     */
    public double dir_ij(DiscreteEstimator[] Nijk, DiscreteEstimator[] Phi, int var, int stateOfC, double alpha_ijk) {
    	double lnDir = 0;
    	// The state count comes from row 0; all rows of a variable have the same number of
    	// symbols.
    	double nVarStates = Nijk[0].getNumSymbols();
    	int j = stateOfC; // conditioned to state j of parent
    	
		// Log density is lnGamma(K*alpha + N_ij) - sum_k lnGamma(alpha + N_ijk) + sum_k (alpha +
		// N_ijk - 1) ln theta_k. Example with alpha 1 and counts 3 and 1:
		// Gamma(6)/(Gamma(4)Gamma(2)) = 20, so the density is 20 * theta_0^3 * theta_1.
		lnDir = lnGamma(nVarStates*alpha_ijk + this.Nijk_getDenominator(Nijk, var, j));
		for (int k=0; k<nVarStates; k++) {
			lnDir = lnDir - lnGamma(alpha_ijk + this.Nijk_getNumerator(Nijk, var, k, j));
			double exp = (alpha_ijk + this.Nijk_getNumerator(Nijk, var, k, j)-1);
			double theta = Nijk_getPotential(Phi, var, k, j);
			// A zero theta makes the log minus infinity. With a positive exponent the density
			// becomes 0; with exponent 0 (alpha 1, count 0) theta^0 is 1 and the term is left out.
			if(theta==0)
				System.out.println("VALOR 0 EN EL  Theta_"+var+""+j+""+k);
			lnDir = lnDir + (exp==0 ? 0 : exp*Math.log(theta));
		}
		// The gamma terms stay in logs until this point so they do not overflow; only the final
		// sum is exponentiated.
		return Math.exp(lnDir);
	}

    /**
	 * Calculate log gamma function
	 */
	public static double lnGamma(double z){
		int GAMMA = 5;
		int N = 6;
		double [] C = new double[] {1.0, 76.18009173, -86.50532033, 24.01409822, -1.231739516, .00120858003, -.00000536382};
		double tmp;
		double ser;
		int j;

		// The series evaluates ln Gamma(x+1) with x = z-1, so lnGamma(2) is near 0 and lnGamma(4)
		// is near ln 6 ≈ 1.79. It needs z > 0; at z = 0 the first correction term divides by zero.
		z=z-1;
		tmp=z+GAMMA+0.5;
		tmp=(z+0.5)*Math.log(tmp)-tmp;
		ser=C[0];
		for(j=1; j<=N; j++){
			z=z+1.0;
			ser=ser+C[j]/z;
		}
		double result=tmp+0.5*Math.log(2.0*Math.PI)+Math.log(ser);
	    return result;

	}

	

	/**
	 * Calculate log of marginal L= a posteriori probability of model given data and kind of models
	 * (after Heckerman 1995) with this.c
	 */
	public double heckerman95(){
		// This scores the current assignment this.c.
		return this.heckerman95(this.c);
	}
	
	/**
	 * Calculate log of marginal L= a posteriori probability of model given data and kind of models
	 * (after Heckerman 1995)
	 * @param c Array with the cluster indicator
	 */
	public double heckerman95(double[] c){
		// Sums, over variables i and parent rows j, lnGamma(a_ij) - lnGamma(a_ij + N_ij) + sum_k
		// [lnGamma(a_ijk + N_ijk) - lnGamma(a_ijk)], with a_ij = states * a_ijk. Example for a
		// binary variable with a_ijk 1 and counts 3 and 1: 0 - ln 120 + ln 6 + 0 ≈ -3.00.
		double logMarginalL=0;
		Enumeration varsIt = dbc.enumerateAttributes();
		// The counts are rebuilt from this.c and also replace the field Nijk.
		this.Nijk = this.calculateNijk();
		// i is declared outside the loop because afterwards it equals nVars, which is the row of
		// the cluster variable used below.
		int i;
		for (i=0; i<this.nVars; i++) {
			Attribute var = (Attribute)varsIt.nextElement();
			int varStates = var.numValues();
			double alpha_ij = varStates*this.alpha_ijk;
			int parentStates; 
			if(this.model[i]==1) // var i has C as parent
				parentStates=this.nClusters;
			else
				parentStates=1;
			for (int j=0; j<parentStates; j++) {
				// factor 1
				logMarginalL = logMarginalL + lnGamma(alpha_ij)
										  - lnGamma(alpha_ij + this.Nijk[i][j].getSumOfCounts());
				// factor 2
				for (int k=0; k<varStates; k++) {
					logMarginalL = logMarginalL + lnGamma(this.alpha_ijk + this.Nijk[i][j].getCount(k))
											  - lnGamma(this.alpha_ijk);			
				}	
				
			}
		}
		// factors for C variable
		double alpha_ij = this.nClusters*this.alpha_ijk;
		// C has no parent, so its only row is 0 and it adds one more factor of the same form.
		logMarginalL = logMarginalL + lnGamma(alpha_ij)
                					- lnGamma(alpha_ij+this.Nijk[i][0].getSumOfCounts());
		for (int k=0; k<this.nClusters; k++) {
			logMarginalL = logMarginalL + lnGamma(this.alpha_ijk 
		                                        	  + this.Nijk[i][0].getCount(k)) 
		                                        	  - lnGamma( this.alpha_ijk);                          			
		}

		return logMarginalL;
	}
	
	/**
	 * Calculate log of marginal L= a posteriori probability of model given data and kind of models
	 * (after Heckerman 1995)
	 * @param Nijk sufficient statistics; recalculated from this.c
	 */
	public double heckerman95(DiscreteEstimator[][] Nijk){
		double logMarginalL=0;
		Enumeration varsIt = dbc.enumerateAttributes();
		// The argument is replaced by counts rebuilt from this.c, so callers must set this.c to
		// the configuration they want scored.
		Nijk = this.calculateNijk();
		int i;
		for (i=0; i<this.nVars; i++) {
			Attribute var = (Attribute)varsIt.nextElement();
			int varStates = var.numValues();
			double alpha_ij = varStates*this.alpha_ijk;
			int parentStates; 
			if(this.model[i]==1) // var i has C as parent
				parentStates=this.nClusters;
			else
				parentStates=1;
			for (int j=0; j<parentStates; j++) {
				// factor 1
				logMarginalL = logMarginalL + lnGamma(alpha_ij)
										  - lnGamma(alpha_ij + Nijk[i][j].getSumOfCounts());
				// factor 2
				for (int k=0; k<varStates; k++) {
					logMarginalL = logMarginalL + lnGamma(this.alpha_ijk + Nijk[i][j].getCount(k))
											  - lnGamma(this.alpha_ijk);			
				}	
				
			}
		}
		// factors for C variable
		double alpha_ij = this.nClusters*this.alpha_ijk;
		// i now equals nVars and indexes the cluster row.
		logMarginalL = logMarginalL + lnGamma(alpha_ij)
                					- lnGamma(alpha_ij+Nijk[i][0].getSumOfCounts());
		for (int k=0; k<this.nClusters; k++) {
			logMarginalL = logMarginalL + lnGamma(this.alpha_ijk 
		                                        	  + Nijk[i][0].getCount(k)) 
		                                        	  - lnGamma( this.alpha_ijk);                          			
		}

		return logMarginalL;
	}
	
    /**
     * Calculates P(phi_ij|D,m)
     * @param Nijk estimator with states of the observation variable
     * @param Phi  matriz de parametros, first row parameter of var alone, second row parameters of var|C1, third
     * @param var number of variable according to the column in Nijk
     * @param stateOfParents state of Parents according to the row in Nijk
     * @param alpha_ijk hiperparameter of Dirichlet density (same for all states of vble)
     */
    public double P_phi_ijk_D_m(DiscreteEstimator[] Nijk, DiscreteEstimator[] Phi, int var, int stateOfParents, double alpha_ijk) {
    	// This is the posterior Dirichlet density of row j at the given parameters.
    	return dir_ij(Nijk, Phi, var, stateOfParents, alpha_ijk);
    }

    /**
     * Compute P(phi|D,m)
     * @param Nijk sufficient statistic coming from database
     * @param Phi parameters for densities
     * @param alpha_ijk hiperparameter for Dirichlet density
     * @return the Potential(probability)
     */
    public double P_phi_D_m(DiscreteEstimator[][] Nijk, DiscreteEstimator[][] Phi, double alpha_ijk) {
      // The last row holds C, so only the observed variables enter the product.
      int nVars = Nijk.length-1;
      double P_phi_value = 1;
      for (int i=0; i<nVars; i++) {
    	  int nStatesOfParents = Nijk[i].length;
    	  for (int j=0; j<nStatesOfParents; j++) {
    		  P_phi_value = P_phi_value * P_phi_ijk_D_m(Nijk[i], Phi[i], i, j, alpha_ijk);
    	  }
      }
      
      return P_phi_value;
    }
    
	/**
	 * Estimates the log marginal likelihood by sampling the assignment of cases
	 * to clusters.
	 */
	public double monteCarloStandar() throws IOException, FileNotFoundException {
		// The method runs BETA passes that track the best configuration, then GAMMA more sampling
		// passes, then DELTA passes whose parameter densities are averaged.
		int BETA = 100;
		int GAMMA = 10;
		int DELTA = 100;
		
		int nCases = this.dbc.numInstances();
		double p [] = new double [this.nClusters];
		// p(c_l=k|x, c, m)= p(x | c_l=k, m) p(c_l=k | c, m)
		double c_best[] = new double [nCases];
		double c_alias[] = new double [nCases];
		DiscreteEstimator [][] Nijk;
		DiscreteEstimator [][] Nijk_best;
		DiscreteEstimator [][] Nijk_alias;
		
		// Invariant through all passes: Nijk holds the counts of the current this.c. Every move
		// removes a case from its old row before adding it to the new one.
		Nijk = calculateNijk();
		Nijk_best = new DiscreteEstimator [this.nVars+1][];
		Nijk_alias = new DiscreteEstimator [this.nVars+1][];
		
		// create estimator
		int i;
		for (i=0; i<Nijk.length;i++) {     
	   		  Nijk_best[i] = new DiscreteEstimator[Nijk[i].length];
	   		  for (int iPa = 0; iPa<Nijk_best[i].length; iPa++) {
	   		  		// Nijk_best has the same shape as Nijk; it is later filled with a copy of the
	   		  		// best counts.
	   		  		Nijk_best[i][iPa] = new DiscreteEstimator(Nijk[i][iPa].getNumSymbols(), this.laplace);
	   		  }
	   	   }
		
		/***************************************************************/
		/* create sample*/
		/***************************************************************/
		int selected_c=0;
		// Starting at minus infinity means the first pass always sets a best configuration.
		double pDM = Double.NEGATIVE_INFINITY;
		for (int b=0; b<BETA; b++) {
			Enumeration casesIt = this.dbc.enumerateInstances();
			int l=0;
			/* for each case*/
			while (casesIt.hasMoreElements()) {
				Instance dataCase = (Instance)casesIt.nextElement();
				 /* calculate p(x^{(l)}, c_l=k | c_{others}, m)= */
				double sum=0;			
				for (i=0; i<this.nClusters; i++) {			
					// update Nijk to calculate p(x^{(l)}, c_l=k, d, m)
					for (int j=0; j<dataCase.numAttributes(); j++) {
						if(this.model[j]==1){
							// Case l leaves its current row and enters candidate row i. Only
							// variables with C as parent depend on the cluster; the others stay in
							// row 0.
							Nijk[j][(int)this.c[l]].addValue(dataCase.value(j),-1);
							Nijk[j][i].addValue(dataCase.value(j), 1);
						}
					}
					// update counts of the cluster variable
					Nijk[dataCase.numAttributes()][0].addValue((int)this.c[l],-1);
					Nijk[dataCase.numAttributes()][0].addValue(i, 1);
					
					// evaluate p(d,x,c_all|model) 
					this.c[l]=i;

					// this.c[l] must already equal i here, because heckerman95 rebuilds the counts
					// from this.c.
					p[i] = heckerman95(Nijk);
					sum+=Math.exp(p[i]-p[0]);
				} 			 

			 /* select a state*/
			 double random = rand.nextDouble();		
			 boolean exit = false;
			 // Weighted draw with weights exp(p[i]-p[0])/sum, p holding log scores: the first i whose
			 // weight exceeds the remaining random wins. The last cluster takes the rest, so needs no test.
			 selected_c = this.nClusters-1;
			 for (i=0; i<this.nClusters-1 && !exit; i++) {
				 double val = Math.exp(p[i]-p[0])/sum;
				 if ( random <val )  {
					 exit = true;
					 selected_c = i;
				 } else {
					 random = random - val;
				 }
			 }
			 /**************/
			 /* Update Nijks but NOT top column whith last state*/
			 if (selected_c!=this.nClusters-1) {  // NO update of Nijk if selected state is last one
				 for (int j=0; j<dataCase.numAttributes(); j++) {
						if(this.model[j]==1){
							Nijk[j][(int)this.c[l]].addValue(dataCase.value(j), -1);
							Nijk[j][selected_c].addValue(dataCase.value(j), 1);
						}
				 }
				 // update counts of the cluster variable
				 Nijk[Nijk.length-1][0].addValue((int)this.c[l],-1);
				 Nijk[Nijk.length-1][0].addValue(selected_c ,1);
			 }
			 this.c[l]=selected_c;
			 l++;
			}
			
			// choose for Phi estimacion the best configuration so far
			if (p[selected_c]>pDM) {
				pDM=p[selected_c];
				for (i=0; i<c.length; i++){
					c_best[i]=c[i];
				}
				for (i=0; i<Nijk.length; i++)
					for(int iPa = 0; iPa<Nijk[i].length; iPa++){
						// Nijk_best is reset and refilled with a copy of the counts plus alpha_ijk, so later
						// moves on Nijk leave it unchanged and its relative frequencies are the posterior
						// means, none of them 0.
						Nijk_best[i][iPa].initAt(0);
						for (int iVal = 0; iVal<Nijk_best[i][iPa].getNumSymbols(); iVal++) {
							Nijk_best[i][iPa].addValue(iVal, this.alpha_ijk + Nijk[i][iPa].getCount(iVal));
						}
					}
			 }
	 }
	 
	 /* further passes over the cases without tracking the best configuration */
	 for (int g=0; g<GAMMA; g++) { 
		// This is the same sampling pass as above, without updating the best configuration.
		Enumeration casesIt = this.dbc.enumerateInstances();
		int l=0;
		while (casesIt.hasMoreElements()) {
			Instance dataCase = (Instance)casesIt.nextElement();
			/* calculate p(x, c_l=k | c_{others}, m)=*/
			double sum=0;			
			for (i=0; i<this.nClusters; i++) {			
				// update Nijk to calculate p(d, c any, m)
				for (int j=0; j<dataCase.numAttributes(); j++) {
					if(this.model[j]==1){
						Nijk[j][(int)this.c[l]].addValue(dataCase.value(j),-1);
						Nijk[j][i].addValue(dataCase.value(j), 1);
					}
				}
				// update counts of the cluster variable
				Nijk[Nijk.length-1][0].addValue((int)this.c[l],-1);
				Nijk[Nijk.length-1][0].addValue(i, 1);
				
				// evaluate p(d,c_all|model) 
				this.c[l]=i;
				// c here is the field this.c, so the score reflects candidate i.
				p[i] = heckerman95(c);
				sum+=Math.exp(p[i]-p[0]);
			} 			 

		 /* select a state*/
		 double random = rand.nextDouble();		
		 boolean exit = false;
		 selected_c = this.nClusters-1;
		 for (i=0; i<this.nClusters-1 && !exit; i++) {
			 double val = Math.exp(p[i]-p[0])/sum;
			 if ( random <val )  {
				 exit = true;
				 selected_c = i;
			 } else {
				 random -= val;
			 }
		 }
		 /* Update Nijks*/
		 if (selected_c!=this.nClusters-1) {  // NO update of Nijk if selected state is last one
			 for (int j=0; j<dataCase.numAttributes(); j++) {
					if(this.model[j]==1){
						Nijk[j][(int)this.c[l]].addValue(dataCase.value(j), -1);
						Nijk[j][selected_c].addValue(dataCase.value(j), 1);
					}
			 }
			 // update counts of the cluster variable
			 Nijk[Nijk.length-1][0].addValue((int)this.c[l],-1);
			 Nijk[Nijk.length-1][0].addValue(selected_c ,1);
		 }
		 this.c[l]=selected_c;

		 l++;
		}
	  }
	  
	  	  
	 /*******************************************************************************************/
	 /* estimate param (Phi) of the conditional distribution p(x^i|c_l=k) with NO C belonging*/
 	 /* to no states of interest. Only the k state is set to one.*/
 	 /*******************************************************************************************/
	double c_ml []= new double [nCases];
	DiscreteEstimator [][] Nijk_ml = new DiscreteEstimator[this.nVars+1][];
	pDM = Double.NEGATIVE_INFINITY;
	 
	// The alias swaps labels 0 and 1 (0 -> 1, 1 -> 0). A label 2 would map to 1, so this is a pure
	// relabelling only with two clusters.
	for(i=0; i<c.length; i++)
		c_alias[i]=Math.abs(c[i]-1);
	// Nijk_alias is built once here and then kept in step with c_alias by every move below.
	Nijk_alias=this.calculateNijk(c_alias);
	
	// average of P(phi|D,m) over the sampled assignments and their aliases
	double P_Phi_value=0;
	for (int d=0; d<DELTA; d++) {
		
		Enumeration casesIt = this.dbc.enumerateInstances();
		int l=0;
		/* for each case*/
		while (casesIt.hasMoreElements()) {		
			Instance dataCase = (Instance)casesIt.nextElement();
			 /* calculate Likelihood x for each is cluster*/
			double sum=0;			
			for (i=0; i<this.nClusters; i++) {			
				// update Nijk to calculate p(d, c_l=i, m)
				for (int j=0; j<dataCase.numAttributes(); j++) {
					if(this.model[j]==1){
						Nijk[j][(int)this.c[l]].addValue(dataCase.value(j),-1);
						Nijk[j][i].addValue(dataCase.value(j), 1);
					}
				}
				// update counts of the cluster variable
				Nijk[Nijk.length-1][0].addValue((int)this.c[l],-1);
				Nijk[Nijk.length-1][0].addValue(i, 1);
				this.c[l]=i;
				
				// evaluate p(d,x,c_m | m) 
				p[i] = heckerman95(Nijk);
				sum+=Math.exp(p[i]-p[0]);
			} 
			
			 
			 
			 /* select a state*/
			 double random = rand.nextDouble();		
			 boolean exit = false;
			 selected_c = this.nClusters-1;
			 for (i=0; i<this.nClusters-1 && !exit; i++) {
				 double val = Math.exp(p[i]-p[0])/sum;
				 if ( random <val )  {
					 exit = true;
					 selected_c = i;
				 } else {
					 random = random - val;
				 }
			 }
			 // c_alias will be the complement one
			 int selected_c_alias = (Math.abs(selected_c-1));
			 
			 /**************/
			 /* Update Nijks but NOT top column whith last state*/
			 if (selected_c!=this.nClusters-1) {  // NO update of Nijk if selected state is last one
				 for (int j=0; j<dataCase.numAttributes(); j++) {
					if(this.model[j]==1){
						// for Nijk
						Nijk[j][(int)this.c[l]].addValue(dataCase.value(j), -1);
						Nijk[j][selected_c].addValue(dataCase.value(j), 1);
						// for Nijk_alias
						Nijk_alias[j][(int)c_alias[l]].addValue(dataCase.value(j), -1);
						Nijk_alias[j][selected_c_alias].addValue(dataCase.value(j), 1);
					}
				}
				 // update Nijk and Nijk_alias to top column
				 Nijk[Nijk.length-1][0].addValue((int)c[l], -1);
				 Nijk[Nijk.length-1][0].addValue(selected_c, 1);
				 Nijk_alias[Nijk_alias.length-1][0].addValue((int)c_alias[l], -1);
				 Nijk_alias[Nijk_alias.length-1][0].addValue(selected_c_alias, 1);
				 
				 c[l]=selected_c;
				 c_alias[l]=selected_c_alias;
			 }
			 else { 
				 // The last cluster was chosen: Nijk already holds the case there, so only the
				 // alias counts move.
				 for (int j=0; j<dataCase.numAttributes(); j++) {
						if(this.model[j]==1){
							Nijk_alias[j][(int)c_alias[l]].addValue(dataCase.value(j), -1);
							Nijk_alias[j][selected_c_alias].addValue(dataCase.value(j), 1);
						}
					}
					// update Nijk_alias to top column
					Nijk_alias[Nijk_alias.length-1][0].addValue((int)c_alias[l], -1);
					Nijk_alias[Nijk_alias.length-1][0].addValue(selected_c_alias, 1);
					c_alias[l]=selected_c_alias;
			 }
			 
			l++;
	  } /* until end of cases at point l*/
		// Both the sampled counts and their alias are scored at the parameters given by the
		// relative frequencies in Nijk_best (the posterior means of the best configuration).
		double P_Phi_Nijk = this.P_phi_D_m(Nijk, Nijk_best, this.alpha_ijk);
		double P_Phi_Nijk_alias = this.P_phi_D_m(Nijk_alias, Nijk_best, this.alpha_ijk);
		// Each pass adds two values divided by 2*DELTA, so after DELTA passes this is their mean;
		// DELTA 100 averages 200 values.
		P_Phi_value = P_Phi_value+(P_Phi_Nijk+P_Phi_Nijk_alias)/(2*DELTA);
	} // end iteration of DELTAs
	
	// obtain logL for BDM
	double logP_D_Nijkbest_m = this.logLikelihood(Nijk_best);
	
	// calculate log P(D|m)
	double logP_D_m;
	// log P(D|m) is the log-likelihood at the best parameters minus the log of the averaged
	// density. A mean of 0 makes the result plus infinity.
	logP_D_m=logP_D_Nijkbest_m - Math.log(P_Phi_value);
	System.out.println("LogLik marginal (monteCarlo): "+logP_D_m);
	 
	 
      return logP_D_m;
 }

	private double likelihood_Phi(DiscreteEstimator[][] Nijk, double[] c)  {
		Enumeration casesIt = this.dbc.enumerateInstances();
		Instance dataCase=null;
		double likelihood = 1;
		int l=0;
		
		// for each case
		while (casesIt.hasMoreElements()) {
			dataCase = (Instance)casesIt.nextElement();
			int i;
			// i is declared outside the loop because afterwards it equals numAttributes, which is
			// the row of C read next.
			for(i=0; i<dataCase.numAttributes();i++){
						// p(x^{(l)} | phi^i_jk= 1) = 
						double phi_ijk = Math.log(Nijk_getPotential(Nijk[i], i, (int)dataCase.value(i), (int)c[l])/
								           Nijk_getPotential(Nijk[i], i, 0, (int)c[l]));
						likelihood = likelihood*phi_ijk;
						
			}
			// p(c^{(l)} | phi_jk= 1)
			double phi_ijk = Math.log(Nijk[i][0].getProbability(c[l])/
					           Nijk[i][0].getProbability(0));
			likelihood = likelihood * phi_ijk;

			
			l++;
		}
		return likelihood;
	}

	
	
	/**
	 * Calculates the log of the likelihood associated to the model,
	 * summing over the states of the cluster variable for each case.
	 */
	private double logLikelihood(DiscreteEstimator[][] Nijk){
		Enumeration enumCases = this.dbc.enumerateInstances();
		int i,j,k;
		// prior distribution of the cluster variable
		double[] CCPT = new double[Nijk[Nijk.length-1][0].getNumSymbols()];
		for (i=0;i<CCPT.length;i++){
			// The prior of C is the relative frequency of each cluster in the last row.
			CCPT[i]=Nijk[Nijk.length-1][0].getProbability(i);
		}
		double logLikelihood =0;
		for(i=0;enumCases.hasMoreElements();i++){
			Instance dataCase = (Instance)enumCases.nextElement();
			// P(d|m) = sum(ck) Pc(ck) prod(i) X(di|ck), accumulated in logarithms
			double clusterLikelihood =0; // Pc(ck) prod(i) X(di,p(di)|ck)
			for(j=0;j<nClusters;j++){
				double caseLikelihood=1;
				for(k=0;k<dataCase.numAttributes();k++){
					DiscreteEstimator[] CPT =Nijk[k];
					int parentsState=j;
					// variables without parents have a single row
					if(CPT.length==1)
						parentsState=0; 
					caseLikelihood=caseLikelihood*CPT[parentsState].getProbability(dataCase.value(k));
				}           
				// This is a mixture over clusters. For example, priors 0.5 and 0.5 with case
				// likelihoods 0.2 and 0.1 give 0.15, whose log is about -1.90.
				clusterLikelihood=clusterLikelihood+CCPT[j]*caseLikelihood;  
			}
			// A case with zero likelihood under every cluster adds minus infinity.
			logLikelihood=logLikelihood+Math.log(clusterLikelihood);
		}
		return logLikelihood;
	}
	
	/************************************************************************/
	/* functions to access Nijks; variables without parents use row 0 */
	/************************************************************************/	

	
	
	/* return the value of potential associated to Nijk[var][stateOfVar|stateOfParents].
	 * Obtain numerators and denominator from estimators*/
	public double Nijk_getPotential(DiscreteEstimator[] Nijk, int var, int stateOfVar, int stateOfParents) {
		int j;
		// The || short-circuits, so model is not read when var is nVars+1. That index and
		// parentless variables both use row 0.
		if ((var==nVars+1) || (this.model[var]==0))
			j=0;
		else 
			j=stateOfParents;
		// This returns the relative frequency of the state within the chosen row, not a raw count.
		return Nijk[j].getProbability(stateOfVar);
	}

	/* return the count of configuration Nijk[var][stateOfVar|stateOfParents]
	 *  Obtain numerators and denominator from estimators*/
	public double Nijk_getNumerator(DiscreteEstimator[] Nijk, int var, int stateOfVar, int stateOfParents) {
		int j ;
		if ((var==nVars+1) || (this.model[var]==0))
			j=0;
		else 
			j=stateOfParents;
		return Nijk[j].getCount(stateOfVar);
	}

	/*  return the denominator (counts for all states of parents)
	 *  Obtain numerators and denominator from estimators*/
	public double Nijk_getDenominator(DiscreteEstimator[] Nijk, int var, int stateOfParents)  {
		int j;
		if ((var==nVars+1) || (this.model[var]==0))
			j=0;
		else 
			j=stateOfParents;
		return Nijk[j].getSumOfCounts();
	}

	/* add value to Nijk[var][stateOfVar|stateOfParents]*/
	public void Nijk_addCase(DiscreteEstimator[] Nijk, int var, int stateOfVar, int stateOfParents, double value)  {
		int j;
		if ((var==nVars+1) || (this.model[var]==0))
			j=0;
		else 
			j=stateOfParents;
		Nijk[j].addValue(stateOfVar, value);

	}

}
