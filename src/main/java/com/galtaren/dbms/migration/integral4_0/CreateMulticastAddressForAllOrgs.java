/*
 * Creates a multicast address group for each organization whose multicast group is null, unless
 * its short name is in an optional comma-separated exclude list. main passes the command line to
 * setOptions, which stores the "-excludeOrgs" value in a static field. load then hands that field
 * to enableMulticastForOrgs and logs the result. Organizations are handled one at a time, so an
 * exception for one is printed and the loop goes on to the next.
 */
package com.galtaren.dbms.migration.integral4_0;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.transport.multicast.MulticastDao;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class CreateMulticastAddressForAllOrgs extends FileLoaderC implements DataLoader {

	/**
	 * Comma-separated organization short names set by setOptions; null leaves nothing excluded.
	 */
	static String excludeOrgList=null;

	public static void main(String[] args) {
		CreateMulticastAddressForAllOrgs loader = new CreateMulticastAddressForAllOrgs();
		loader.setOptions(args);
		loader.run();
	}

	/**
	 * Returns false only when opening the session or running the query throws; errors for single
	 * organizations are printed and the method still returns true.
	 */
	public static boolean enableMulticastForOrgs(String excludeList){
		if(excludeList==null){
			excludeList="";
		}
		// Tokens are not trimmed, so "A, B" excludes "A" and " B"; only the map's keys are used,
		// as a set of names.
		StringTokenizer st = new StringTokenizer(excludeList,",");
		Map<String,String> hashMap = new HashMap<String,String>();
		while(st.hasMoreTokens()){
			hashMap.put(st.nextToken(),null);
		}
		try{
			Session session = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			// Only organizations without a multicast group are read, so the null check on each one
			// below normally passes.
			Expression exp = eb.get("multicastGroup").equal(null);
			ReadAllQuery orgQuery = new ReadAllQuery(OrganizationC.class, exp);
			Collection<Organization> organizations = (Vector)session.executeQuery(orgQuery);
			int i=0;
			System.out.println(" total orgs= "+organizations.size());
			Iterator<Organization> it = organizations.iterator();
			while(it.hasNext()){
				Organization org = it.next();
				System.out.print(" Enabling multicast for org Name '" + org.getShortName() + "' with object id " + org.getObjectID() +" \t\t\t");
				if(!hashMap.containsKey(org.getShortName()) && org.getMulticastGroup()==null){
					try{
						MulticastDao.createMulticastAddressGroup(org.getShortName(), "RoundRobinPort", false, true);
						// i counts successful creations only and is printed after each one.
						System.out.println(": Created and NOT Enabled !" + ++i);
					}catch(Exception e){
						System.out.println(": Exception happened while creating mcast group for org ! "+org.getShortName());
						e.printStackTrace();
					}
				}else{
					try{
						if(hashMap.containsKey(org.getShortName())){
							System.out.println(": Skipping org = "+org.getShortName() + " since it was in the exclude list");
							continue;
						}
						if(org.getMulticastGroup()!=null){
							System.out.println(": Skipping org = "+org.getShortName() + ", Multicast group already exists for it");
							continue;
						}
						System.out.println(": Already Exists!, BaseAddr= "+org.getMulticastGroup().getBaseAddress()+", All Addr: "+org.getMulticastGroup().getAddresses());
					}catch(Exception e){
						System.out.println(" Exception in ELSE condition for org " + org);
						e.printStackTrace();
					}
				}
			}

			return true;
		}catch(Exception e){
			e.printStackTrace(); 
		}
		return false;
	}

	protected void setOptions(String[] args) {
		super.setOptions(args);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-excludeOrgs")) {
				// The pre-increment consumes the value so the loop does not test it as an option;
				// "-excludeOrgs A,B" stores "A,B".
				excludeOrgList = args[++i];
			}
		}
	}

	public boolean load(String aFileName) {
		boolean passed = true;
		// passed starts as true, so the result is exactly that of enableMulticastForOrgs.
		passed &= enableMulticastForOrgs(excludeOrgList);
		if(passed){
			log.info("Successfully executed VirtualServersJNDIMigrationC");
		} else {
			log.error("Error in running VirtualServersJNDIMigrationC");
		}
		return passed;
	}
	
}
