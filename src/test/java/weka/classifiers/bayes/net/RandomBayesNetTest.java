/*
 * Builds random networks with RandomBayesNet for each of eight network types and checks the parent
 * set every node gets. It then checks that instance generation yields exactly the latest requested
 * count and that generating again gives new probabilities.
 */
package weka.classifiers.bayes.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomBayesNetTest {

    static final int NODES = 6, MAX_PARENTS = 2;

    /** One network per type; the S- types and FAN drop every arc they may drop (probability 1). */
    @Test
    public void eachTypeGivesTheStructureItNames() throws Exception {
        for (int type = 0; type < 8; type++) {
            RandomBayesNet net = new RandomBayesNet();
            net.setNetworkType(type);
            net.setNrOfNodes(NODES);
            net.setmaxCardinality(3);
            net.setNrOfClasses(2);
            net.setNrOfParents(MAX_PARENTS);
            net.setP_independentOfC(1);
            net.setP_ofForest(1);
            net.generateRandomNetwork();
            // The class is placed after the NODES ordinary nodes, so its index is NODES and it has
            // no parents.
            assertEquals(NODES, net.m_Instances.classIndex());
            assertEquals(0, net.getParentSet(NODES).getNrOfParents());
            for (int i = 0; i < NODES; i++) {
                ParentSet ps = net.getParentSet(i);
                // Nodes keep an arc from the class exactly in the even-numbered types.
                boolean classArc = type % 2 == 0;
                assertEquals("type " + type, classArc, ps.contains(NODES));
                int nodeParents = ps.getNrOfParents() - (classArc ? 1 : 0);
                for (int k = 0; k < ps.getNrOfParents(); k++)
                    assertTrue(ps.getParent(k) < i || ps.getParent(k) == NODES);
                if (type < 2 || type == 4 || type == 5)      // NB, SNB, FAN/SFAN with every tree arc dropped
                    assertEquals("type " + type, 0, nodeParents);
                else if (type < 4)                           // TAN, STAN: a tree rooted at node 0
                    assertEquals("type " + type, i == 0 ? 0 : 1, nodeParents);
                else                                          // BNET, SBNET
                    assertTrue("type " + type, nodeParents <= MAX_PARENTS);
            }
        }
    }

    @Test
    public void freshNetworkAndExactlyTheCasesAsked() throws Exception {
        RandomBayesNet net = new RandomBayesNet();
        net.setNetworkType(2);
        net.setNrOfNodes(4);
        net.setmaxCardinality(3);
        net.setNrOfClasses(3);
        net.generateRandomNetwork();
        double pClass = net.m_Distributions[4][0].getProbability(0);
        // After asking for 30 and then 20 cases, the count must be 20, the latest request, not 50.
        net.setNrOfInstances(30);
        net.generateInstances();
        net.setNrOfInstances(20);
        net.generateInstances();
        assertEquals(20, net.m_Instances.numInstances());
        assertEquals(4, net.m_Instances.classIndex());
        net.generateRandomNetwork();                  // a new network each call
        // A changed class probability shows the distributions were redrawn by the second
        // generateRandomNetwork.
        assertTrue(pClass != net.m_Distributions[4][0].getProbability(0));
    }
}
