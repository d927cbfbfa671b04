/*
 * Attaches MAC addresses from the kernel ARP table to discovered hosts. It reads /proc/net/arp
 * once and keeps the lines that carry a non-zero MAC. Then, for each host, it finds a line
 * containing its IP followed by a space and copies the MAC into hardwareAddress. Hosts with an
 * empty IP, or whose address is the all-zero string, are left out of the returned list.
 */
package com.ralrebex.info.around;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HardwareAddress {
	private static final String TAG = "HardwareAddress";
    private static final String MAC_RE = "^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$";
	
    
    private static final int BUF = 8 * 1024;
    
    
	public static List<HostBean> getHardwareAddress(List<HostBean> devices) {

		final List<HostBean> newDevices = new ArrayList<HostBean>();
		
		if(devices == null || devices.size()==0){
			return newDevices;
		}
	
		final List<String> lines = new ArrayList<String>();
		int index;
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"), BUF);
			try{
				String line;
				while ((line = br.readLine()) != null) {
					// Incomplete ARP entries show an all-zero MAC and are dropped here.
					if((index = line.indexOf("00:00:00:00:00:00")) == -1){		
						lines.add(line);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try { 
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			// Without the ARP table no host can be matched, so an empty list is returned.
			e.printStackTrace();
			return newDevices;
		}
		
		for(HostBean LeEntity : devices){
			String ip = LeEntity.ipAddress;        	
			if (!TextUtils.isEmpty(ip)) {
				for (String line : lines) {
					if ((index=line.indexOf(ip + " ")) != -1) {
						// The MAC address starts two characters before its first colon
						if((index=line.indexOf(":"))!=-1){
							// The 17 characters cover six hex pairs and five colons, as in
							// aa:bb:cc:dd:ee:ff; a later matching line overwrites an earlier one.
							LeEntity.hardwareAddress = line.substring(index - 2, index + 15 );
						}
					}
				}
				if(!"00:00:00:00:00:00".equals(LeEntity.hardwareAddress)){
					newDevices.add(LeEntity);	
				}
			}
		}

		return newDevices;
	}
}
