package weka;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.estimators.DiscreteEstimator;

/**
 * Utility class for Genetic distances calculation 
 *  based on an estimator of the coancestry coefficient (theta).
 *
 */
public class GeneticDistance {

	/*		ATTRIBUTES			*/
	/**
	 * number of clusters
	 */
	int m_num_clusters;
	
	/**
	 * number of attributes in the records (considering ploidy)
	 */
	int m_num_attribs;
	
	/**
	 * Ploidy
	 */
	int m_nPloid;
	
	/**
	 * No. microsatellite markers
	 */
	int m_nMicrosatelites;
	
	/**
	 * Discrete estimators for calculation of theta
	 */
	DiscreteEstimator[][] Nijk;//[microsatellite][clusters]
	/**
	 * Nik pools allele counts of each marker over all clusters; Nck holds individuals per cluster.
	 */
	DiscreteEstimator[] Nik;//[microsatellite]
	DiscreteEstimator Nck;//[clusters]
	
	double m_nMean;
	double m_nc;
	
	/*			METHODS						*/
	/**
	 * Constructor
	 * @param numClusters no. clusters
	 * @param nPloid ploidy
	 * @param nMicrosatelites no. microsatellite maerkers.
	 */
	public GeneticDistance(int numClusters,int nPloid,int nMicrosatelites){
		m_num_clusters=numClusters;
		m_nPloid=nPloid;
		m_nMicrosatelites=nMicrosatelites;
	}
	
	private void calculate_m_nc(){
		double sum=0;
		for(int iClust=0;iClust<m_num_clusters;iClust++){
			sum+= Math.pow((Nck.getCount(iClust)), 2);
		}
		double r_nc= m_num_clusters*m_nMean;
		// nc = (r*nMean - sum of squared cluster sizes / (r*nMean)) / (r - 1) with r clusters;
		// e.g. sizes 10 and 20 give (30 - 500/30) / 1, about 13.33. One cluster divides by zero.
		m_nc= (r_nc- (sum/(r_nc)))/(m_num_clusters-1);
	}
	
	private double calculate_alphail(DiscreteEstimator Nij){
		double sum=0;
		for(int iAlelle=0;iAlelle<Nij.getNumSymbols();iAlelle++){
			// One minus the sum of squared allele frequencies; frequencies 0.5 and 0.5 give 0.5.
			sum+= Math.pow( (Nij.getProbability(iAlelle)), 2);
		}
		return 1-sum;
	}
	
	private double calculate_bl(DiscreteEstimator[] Ni, DiscreteEstimator Nc){
		double sum=0;
		for(int iClust=0;iClust<m_num_clusters;iClust++){
			double alphail=calculate_alphail(Ni[iClust]);
			sum+=( Nc.getCount(iClust) * alphail);
		}
		
		// Divides by r(2*nMean - 1); e.g. two clusters of mean size 15 give 58.
		double bl= 2*sum / (m_num_clusters* (2*m_nMean) -m_num_clusters);
		
		return bl;
	}
	
	private double calculate_al(DiscreteEstimator[] Ni, DiscreteEstimator Nik, DiscreteEstimator Nc, double bl){
		double sum1=0;
		for(int iClust=0;iClust<m_num_clusters;iClust++){
			double sum2=0;
			for (int iAlelle=0;iAlelle<Ni[iClust].getNumSymbols();iAlelle++){
				double aux= Ni[iClust].getProbability(iAlelle)-Nik.getProbability(iAlelle);
				sum2+= Math.pow(aux, 2);
			}
			sum1+=Nc.getCount(iClust)*sum2;
		}
		
		// Squared deviations of each cluster's allele frequencies from the overall ones, weighted
		// by cluster size, then corrected by bl and scaled by nc.
		double al= ((2*sum1) - (m_num_clusters-1)*bl)/(2*(m_num_clusters-1)*m_nc);
		
		return al;
		
	}
	
	/**
	 * Calculates the sufficient statistics
	 * 
	 * @param instances Instances
	 * @param populationAsignation Asignation of every individual to the population {0...nClusters-1}, or -1 if missing.
	 * @throws Exception
	 */
	private void calculateSufficientStatistics(Instances instances,int[] populationAsignation) throws Exception{
		this.m_num_attribs= instances.numAttributes()/this.m_nPloid;
		// Each copy adds 1/nPloid, so an individual with no missing copies adds 1 per marker;
		// diploid copies add 0.5 each.
		double weight=(double)1/this.m_nPloid;
		
		Nijk= new DiscreteEstimator[this.m_nMicrosatelites][this.m_num_clusters];
		Nik= new DiscreteEstimator[this.m_nMicrosatelites];
		
		//create estimators
		Enumeration sequentialAtts= instances.enumerateAttributes();
		
		// Each marker spans m_nPloid consecutive attributes and only the first one sets the allele
		// count. Fewer than nMicrosatelites*nPloid attributes throws NoSuchElementException.
		for (int iAtt=0;iAtt<m_nMicrosatelites;iAtt++){
			Attribute alelle= (Attribute)sequentialAtts.nextElement();
			Nik[iAtt]= new DiscreteEstimator(alelle.numValues(),false);
			
			for (int iClust=0;iClust<m_num_clusters;iClust++){
				Nijk[iAtt][iClust]= new DiscreteEstimator(alelle.numValues(),false);
			}
			
			//discard ploidy
			for (int iPloid=1;iPloid<m_nPloid;iPloid++){
				alelle= (Attribute)sequentialAtts.nextElement();
			}
		}
		
		Nck= new DiscreteEstimator(m_num_clusters,false);
		
		//calculate frequencies
		Enumeration sequentialCases= instances.enumerateInstances();
		int iInst=0;
		while(sequentialCases.hasMoreElements()){
			Instance dataCase=(Instance)sequentialCases.nextElement();
			// Assignments are matched to instances by position; -1 leaves the individual out of
			// every count.
			int population=populationAsignation[iInst];
			
			//skip individuals without population
			if(population!=-1){
				sequentialAtts=dataCase.enumerateAttributes();
				
				for(int iAtt=0;iAtt<m_nMicrosatelites;iAtt++){
					//				ploidy
					for(int iPloid=0;iPloid<m_nPloid;iPloid++){
						Attribute alelle=(Attribute)sequentialAtts.nextElement();
						//increase attribute if not missing
						if(!dataCase.isMissing(alelle)){
							double attVal= dataCase.value(alelle.index());
							Nijk[iAtt][population].addValue(attVal, weight);
							Nik[iAtt].addValue(attVal, weight);
						}
					}
				}
				
				// The individual is counted in its cluster even if all its alleles are missing.
				Nck.addValue(population,1);
			}
			
			iInst++;
		}
		
		// Mean individuals per cluster, used by nc, bl and al.
		m_nMean= Nck.getSumOfCounts()/m_num_clusters;
		calculate_m_nc();
	}
	
	/**
	 * Calculate expected sufficient statistics from cluster probabilities data asignation
	 * 
	 * @param instances Instances
	 * @param populationAsignation population probabilities asignation
	 * @throws Exception
	 */
	private void calculateExpectedSufficientStatistics(Instances instances,double[][] populationAsignation) throws Exception{
		this.m_num_attribs= instances.numAttributes()/this.m_nPloid;
		double alelleWeight=(double)1/this.m_nPloid;
		
		Nijk= new DiscreteEstimator[this.m_nMicrosatelites][this.m_num_clusters];
		Nik= new DiscreteEstimator[this.m_nMicrosatelites];
		
		//create estimators
		Enumeration sequentialAtts= instances.enumerateAttributes();
		for (int iAtt=0;iAtt<m_nMicrosatelites;iAtt++){
			Attribute alelle= (Attribute)sequentialAtts.nextElement();
			Nik[iAtt]= new DiscreteEstimator(alelle.numValues(),false);
			
			for (int iClust=0;iClust<m_num_clusters;iClust++){
				Nijk[iAtt][iClust]= new DiscreteEstimator(alelle.numValues(),false);
			}
			
			//discard ploidy
			for (int iPloid=1;iPloid<m_nPloid;iPloid++){
				alelle= (Attribute)sequentialAtts.nextElement();
			}
		}
		
		Nck= new DiscreteEstimator(m_num_clusters,false);
		
		//calculate frequencies
		Enumeration sequentialCases= instances.enumerateInstances();
		int iInst=0;
		while(sequentialCases.hasMoreElements()){
			Instance dataCase=(Instance)sequentialCases.nextElement();
			
			//weight every cluster by its probability
			for(int iClust=0;iClust<m_num_clusters;iClust++){
				// Each individual is split over clusters by its probabilities; rows summing to one
				// keep the Nck total equal to the number of individuals.
				double popProb=populationAsignation[iInst][iClust];
				sequentialAtts=dataCase.enumerateAttributes();
				
				for(int iAtt=0;iAtt<m_nMicrosatelites;iAtt++){
					//ploidy
					for(int iPloid=0;iPloid<m_nPloid;iPloid++){
						Attribute alelle=(Attribute)sequentialAtts.nextElement();
						//increase attribute if not missing
						if(!dataCase.isMissing(alelle)){
							double weight= alelleWeight * popProb;
							double attVal= dataCase.value(alelle.index());
							Nijk[iAtt][iClust].addValue(attVal, weight);
							Nik[iAtt].addValue(attVal, weight);
						}
					}
				}
				
				Nck.addValue(iClust,popProb);
				}
			iInst++;
		}
		
		m_nMean= Nck.getSumOfCounts()/m_num_clusters;
		
		calculate_m_nc();
	}
	
	/**
	 * Calculate theta
	 * 
	 * @param instances Instances
	 * @param populationAsignation population asignation
	 * @return theta
	 * @throws Exception
	 */
	public double calculate_theta(Instances instances, int[] populationAsignation) throws Exception {
		
		//calculate mean nc and sufficient statistics
		this.calculateSufficientStatistics(instances, populationAsignation);
		
		//accumulate bl and al for loci markers
		double num=0;
		double den=0;
		
		for (int iAtt=0;iAtt<this.m_nMicrosatelites; iAtt++){
			double bl=calculate_bl(Nijk[iAtt],Nck);
			double al =calculate_al(Nijk[iAtt],Nik[iAtt],Nck, bl);
			
			num +=al;
			den+= al+bl;
		}
		
		// Sums over markers come before the division, so markers with more variance weigh more
		// than in a mean of per-marker ratios.
		double theta_w=num/den;
		
		return theta_w;
	}
	
	/**
	 * Calculate theta from cluster probabilistic clustering asignation.
	 * 
	 * @param instances Instances
	 * @param populationAsignation populationAsignation
	 * @return theta
	 * @throws Exception
	 */
	public double calculate_thetaProbabilistic(Instances instances, double[][] populationAsignation) throws Exception {
		
		//calculate mean nc and sufficient statistics
		this.calculateExpectedSufficientStatistics(instances, populationAsignation);
		
		//accumulate bl and al for loci markers
		double num=0;
		double den=0;
		
		for (int iAtt=0;iAtt<this.m_nMicrosatelites; iAtt++){
			double bl=calculate_bl(Nijk[iAtt],Nck);
			double al =calculate_al(Nijk[iAtt],Nik[iAtt],Nck, bl);
			
			num+=al;
			den+=al+bl;
		}
		
		double theta_w=num/den;
		
		return theta_w;
	}
	
	/**
	 * Calculate Fst from theta
	 * 
	 * @param instances Instances
	 * @param populationAsignation populationAsignation
	 * @return Fst
	 * @throws Exception
	 */
	public double calculate_Fst(Instances instances, int[] populationAsignation) throws Exception {
		
		//calculate theta
		double theta=this.calculate_theta(instances, populationAsignation);
		
		//calculate fst
		double Fst=-Math.log(1-theta);
		
		// Fst = -ln(1 - theta); e.g. theta 0.1 gives about 0.105. Theta of one or more gives
		// infinity or NaN.
		return Fst;
	}
	
	/**
	 * Calculate Fst from theta
	 * 
	 * @param instances Instances
	 * @param populationAsignation population clustering asignation probabilities.
	 * @return Fst
	 * @throws Exception
	 */
	public double calculate_FstProbabilistic(Instances instances, double[][] populationAsignation) throws Exception {
		
		//calculate theta
		double theta=this.calculate_thetaProbabilistic(instances, populationAsignation);
		
		//calculate fst
		double Fst=-Math.log(1-theta);
		
		return Fst;
	}
	
	/**
	 * @param args Fichero arff (row:individuos, columns:microsatelites) 
	 * 				Fichero de asignación a clusters (deterministas o probabilisticas)
	 * 				nClusters
	 * 				nPloid
	 * 				nMicrosatelites
	 * @throws Exception 
	 */
	public static void main(String [] args) throws Exception{
		String fileArff="";
		String fileClusters="";
		int nClusters=-1;
		int nPloid=-1;
		int nMicrosatelites=-1;
		
		//load arguments
		try{
			fileArff=args[0];
			fileClusters=args[1];
			nClusters=Integer.parseInt(args[2]);
			nPloid=Integer.parseInt(args[3]);
			nMicrosatelites=Integer.parseInt(args[4]);
			
		}
		catch(Exception e){
			System.out.println("INVALID ARGUMENTS. Use: fileArffIn clusteringPartition nClusters nPloid nMicrosatelites");
			
			System.exit(-1);
		}
		
		//load arff file
		FileReader fr=new FileReader(fileArff);
		Instances data=new Instances(fr);
		fr.close();
		
		//reading clustering file
		boolean hasClassAsignation=false;
		
		// The first line is read only to count columns; the file is opened again below so reading
		// restarts at the first line.
		fr=new FileReader(fileClusters);
		BufferedReader bf=new BufferedReader(fr);
		
		//checks whether the first column holds the class asignation (one column more than clusters)
		String line=bf.readLine();
		StringTokenizer tk= new StringTokenizer(line,",");
		int numColumns=0;
		
		while(tk.hasMoreTokens()){
			tk.nextToken();
			numColumns++;
		}
		
		// nClusters + 1 columns, or a single one, means a leading hard assignment column; otherwise
		// every column is a probability.
		if(numColumns==nClusters+1 || numColumns==1){
			hasClassAsignation=true;
		}
		
		bf.close();
		//read clustering
		fr= new FileReader(fileClusters);
		bf=new BufferedReader(fr);
		
		int[] populations=new int[data.numInstances()];
		double[][] probs=new double[data.numInstances()][nClusters];
		boolean hasProbs=false;
		
		for(int iInd=0;iInd<data.numInstances();iInd++){
			//read data from line
			line=bf.readLine();
			tk=new StringTokenizer(line,",");
			
			//get classVal (if any)
			int classVal=-1;
			
			if(hasClassAsignation){
				classVal=Integer.parseInt(tk.nextToken());
			}
			
			//get probabilities (if any)
			double[] classProbs= new double[nClusters];
			for(int iClust=0;iClust<nClusters && tk.hasMoreTokens();iClust++){
				classProbs[iClust]=Double.parseDouble(tk.nextToken());
				probs[iInd][iClust]=classProbs[iClust];
				// hasProbs is set on every row that has probability columns, so the probabilistic
				// estimate is taken whenever any of them is read.
				hasProbs=true;
			}
			
			//calculate class (if needed)
			if(!hasClassAsignation){
				// Without an assignment column the most probable cluster is used, ties going to
				// the lowest index.
				classVal=Utils.maxIndex(classProbs);
			}
			
			//populationAsignation
			populations[iInd]=classVal;
		}
		bf.close();
		
		//create genetic distances object
		GeneticDistance geneticDistance=new GeneticDistance(nClusters, nPloid, nMicrosatelites);
		
		//calculate Fst
		double Fst=-1;
		
		if(hasProbs){
			Fst=geneticDistance.calculate_FstProbabilistic(data, probs);
		}
		else{
			Fst=geneticDistance.calculate_Fst(data, populations);
		}
		
		System.out.println(Fst);
	}
}
