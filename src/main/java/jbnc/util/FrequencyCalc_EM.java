/*
 * Accumulates the count tables of a frequency calculator for data extended with a hidden class
 * whose states are clusters, using soft weights z[case][cluster] in place of observed class
 * values. The constructor reads the cluster count from z, allocates all tables in init, then fills
 * the three-way tables and then the one- and two-variable tables. Both passes pair row c of z with
 * the c-th case in the dataset list.
 */
package jbnc.util;

import java.util.Iterator;

import jbnc.dataset.AttributeSpecs;
import jbnc.dataset.Dataset;
import jbnc.dataset.DatasetInt;

public class FrequencyCalc_EM extends FrequencyCalc {

    /**
     * Width of z. init sizes the hidden-node tables from it, so it is set before init runs.
     */
    int numClusters;
    
public FrequencyCalc_EM(DatasetInt s, double[][] z){
    super();
    numClusters=z[0].length;
    init(s);
    calcFreqXYZ(z);
    calcFreqXY_X(z);
}

protected void init(Dataset s){
    nbCases=s.cases.size();
    dataset=s;
    int size_x,size_y;
    int size_z=numClusters;
	// The hidden class is appended last, with states named c0, c1 and so on.
	names= new AttributeSpecs[s.names.length+1];
	String[] cStates=new String[numClusters];
	for(int iClust=0;iClust<numClusters;iClust++)
	    cStates[iClust]="c" + iClust;
    AttributeSpecs Class=new AttributeSpecs("class",cStates);
	for(int iAtt=0;iAtt<s.names.length;iAtt++){
	    names[iAtt]=s.names[iAtt];
	}
	names[s.names.length]=Class;
	int nbAttrib=names.length-1;
	// Three-way tables cover observed pairs only; the hidden node is their last index.
	freqXYZ=new double[nbAttrib][nbAttrib][][][];
	freqXY=new double[nbAttrib+1][nbAttrib+1][][];
	freqX=new double[nbAttrib+1][];
	for(int xi=0;xi<nbAttrib;xi++){
	    size_x=names[xi].getStates().length;
	    freqXYZ[xi][xi]=new double[size_x][size_x][size_z]; //freqXXZ sólo se usa en conteos con evidencia,
	    //no en conteos EM, pero además size_x=size_y con cuasi total seguridad.
	    for(int yi=xi+1;yi<nbAttrib;yi++){
	        size_y=names[yi].getStates().length;
		    freqXYZ[xi][yi]=new double[size_x][size_y][size_z];
		    freqXYZ[yi][xi]=new double[size_y][size_x][size_z];
	    }
	}
	// This loop runs one index past the observed attributes so that the hidden node, at index
	// nbAttrib, gets one- and two-variable tables sized numClusters.
	for(int xi=0;xi<nbAttrib+1;xi++){
	    size_x=0;
	    if(xi==nbAttrib)
	        size_x=numClusters;
	    else
	        size_x=names[xi].getStates().length;
	    freqXY[xi][xi]=new double[size_x][size_x];
	    freqX[xi]= new double[size_x];
	    for(int yi=xi+1;yi<nbAttrib+1;yi++){
	        size_y=0;
		    if(yi==nbAttrib)
		        size_y=numClusters;
		    else
		        size_y=names[yi].getStates().length;
		    freqXY[xi][yi]=new double[size_x][size_y];
		    freqXY[yi][xi]=new double[size_y][size_x];
	    }
	}
}

protected void calcFreqXYZ(double[][] z){
    int vx,vy;
	int[] thisCase;
	double[][][][] freqXYZxi;
	int nbAttrib=names.length-1;
	
	for(int c2=0;c2<nbCases;c2++){
	    thisCase=(int[]) dataset.cases.get(c2);
	    for(int vz=0;vz<numClusters;vz++){
		    for(int xi=0;xi<nbAttrib;xi++){
		        vx=thisCase[xi];
		        freqXYZxi=freqXYZ[xi];
		        // Each case adds its weight for cluster vz rather than 1: with z row {0.2, 0.8} a
		        // case adds 0.2 under cluster 0 and 0.8 under cluster 1.
		        freqXYZxi[xi][vx][vx][vz]+=z[c2][vz];
		        for(int yi=xi+1;yi<nbAttrib;yi++){
			        vy=thisCase[yi];
			        freqXYZxi[yi][vx][vy][vz]+=z[c2][vz];
			        //frequencies inverts yi,xi 
			        freqXYZ[yi][xi][vy][vx][vz]+=z[c2][vz];
			    }
		    }
		}
	}
}

protected void calcFreqXY_X(double[][] z){
    Iterator c;
	int[] thisCase;
	int vx,vy;
	int instanceIndex;
	double[][][] freqXYxi;
	int nbVars=names.length-1;
	int classIndex=nbVars;
	
	c = dataset.cases.iterator();
	instanceIndex=0;
	
	while (c.hasNext()) {
		thisCase = ((int[]) c.next());
		for(int xi=0;xi<nbVars;xi++){
		    vx=thisCase[xi];
		    freqX[xi][vx]++;
		    freqXYxi=freqXY[xi];
		    freqXYxi[xi][vx][vx]++;
		    
		    for(int yi=xi+1;yi<nbVars;yi++){
			    vy=thisCase[yi];
			    freqXYxi[yi][vx][vy]++;
			    //frequencies inverts yi,xi 
			    freqXY[yi][xi][vy][vx]++;
			}

			//counts for hidden node and observed node
            for(int iClust=0;iClust<numClusters;iClust++){
                // freqXYxi[classIndex] is freqXY[xi][nbVars], so this and the next line fill both
                // orientations of the observed-hidden table with the case's cluster weights.
                // Counts among observed attributes above stay whole counts of 1.
                freqXYxi[classIndex][vx][iClust]+=z[instanceIndex][iClust];
                freqXY[classIndex][xi][iClust][vx]+=z[instanceIndex][iClust];
            }
		}
		// counts for hidden node
        for(int iClust=0;iClust<numClusters;iClust++){
            freqX[classIndex][iClust]+=z[instanceIndex][iClust];
            freqXY[classIndex][classIndex][iClust][iClust]+=z[instanceIndex][iClust];
        }
	    
		instanceIndex++;
	}
}

}
