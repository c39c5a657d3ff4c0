package com.valvifen.gis;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.solr.embedded.JettySolrRunner;
import org.apache.solr.embedded.JettyConfig;

/** Runs Solr in a JVM of its own on 127.0.0.1:args[0] with a copy of solr/ until its input ends. */
public class SolrLauncher {
	public static void main(String[] args) {
		try {
			File home = new File("target/solr-home");
			FileUtils.deleteDirectory(home);
			FileUtils.copyDirectory(new File("solr"), home);
			JettySolrRunner solr = new JettySolrRunner(home.getPath(),
					JettyConfig.builder().setPort(Integer.parseInt(args[0])).setContext("/solr").build());
			solr.start();
			while (System.in.read() != -1) {
			}
			solr.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
