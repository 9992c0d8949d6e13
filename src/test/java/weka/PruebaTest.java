package weka;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

import weka.classifiers.bayes.net.BIFReader;
import weka.core.Instances;

public class PruebaTest {

	/**
	 * Prueba's path (read a BIF file, sample 5 cases with the static sampleBnet, print as
	 * ARFF). In Bnet1.xml X0 is a copy of the class C, which is listed after it.
	 */
	@Test
	public void readsBifAndSamplesFiveCases() throws Exception {
		BIFReader bnBif1 = new BIFReader();
		bnBif1 = bnBif1.processFile(getClass().getResource("Bnet1.xml").getPath());
		GenerarRandomTAN.sampleBnet(bnBif1, 5, new Random(3));
		Instances data = bnBif1.m_Instances;
		assertEquals(5, data.numInstances());
		for (int i = 0; i < 5; i++) {
			assertEquals(data.instance(i).value(2), data.instance(i).value(0), 0);
		}
		String arff = data.toString();
		assertEquals(5, arff.substring(arff.indexOf("@data")).trim().split("\n").length - 1);
	}
}
