package de.welberen.draco.datamodel.communication;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to read data from a device. This data is provided via a
 * input stream. The UART-based implementation uses native functions to
 * implement the basic functions for reading from a input stream.
 */
class UartInputStream extends InputStream{ 


	/**
	 * Native handle that every stream operation delegates to; set once by the constructor.
	 */
	private UartDevice device;

	/**
	 * Constructor. Normally only used inside the communution package. Should
	 * never be used from somewhere outside this package.
	 */
	protected UartInputStream(UartDevice device){
		this.device = device;
	}

	/**
         * The method reads the number of bytes ready and returns this 
         * to check if there are more available bytes than the current read call.
	 * @return number of bytes in the read buffer of the native side
	 * @throws IOException
	 */
	@Override
        public int available()throws IOException{
            // The native side reports failures as negative counts, so any negative value becomes
            // an IOException instead of a byte count.
            int ret = device.navailable();
            if(ret < 0){
                throw new IOException("port: " + device.getName() 
                    + ", native problem! "
                    + ret);
            }
            return ret;
	}

	/**
	 * Method returns only one Byte from the input stream.
	 */
	@Override
        public int read() throws IOException{
            int ret = device.nread();
            // Exactly -600 from a single-byte read means a timeout. Any other negative value is
            // reported as a native error.
            if(ret == UartDevice.N_IO_TIMEOUT){
                throw new IOException("port: "
                        + device.getName()
                        + ", timeout! ");
            }
            if(ret < 0){
                throw new IOException("port: " + device.getName() 
                    + ", native problem! "+ ret);
            }
            return ret;
	}
	
	/**
	 * Method provides the InputStream.read() method. It reads Bytes from the input
	 * stream into the byte array.
	 */
	@Override
        public int read(byte[] b) throws IOException{
            int r = device.nread(b);
            // A timeout is encoded as -(600 + bytes already read). For example, -603 means 3 bytes
            // arrived before the timeout, and the message reports "3 bytes read".
            if(r <= UartDevice.N_IO_TIMEOUT){
                throw new IOException("port: " + device.getName() + ", " + ((-1*r) - 600) + " bytes read! Timeout!");
            }
            if(r < 0){
                throw new IOException("port: " + device.getName() + ", native problem! "+ r);
            }
            return r;
	}
		
	/**
	 * Method calls this.read(byte[] b) and puts the results in the int-array.
	 */
	public int read(int[] b) throws IOException{
		// The temporary buffer starts zeroed. Entries past the count returned by read(tmp) are
		// copied as 0.
		byte[] tmp = new byte[b.length];
		int r = 0;
		try{
			r = read( tmp );
		
			for ( int i = 0; i < b.length; i++ ){
				
				// Converts a signed Java byte to the unsigned range 0..255. For example, -1 (0xFF)
				// becomes 255 and -128 becomes 128.
				if(tmp[i] < 0){  
					b[i] = tmp[i] + 256;   
				}
				else{
					b[i] = tmp[i];
				}	
			}	
		}
		
		catch(IOException ex){
			// The rethrown exception carries only the message. The original cause and exception
			// subtype are not passed on.
			throw new IOException(ex.getMessage());
		}
		
		return r;
	}
	
        @Override
        public synchronized void reset() throws IOException{
            // Delegates to the native reset. No mark() is needed, and markSupported() is not
            // overridden.
            int r = device.nreset();
            if(r < 0){
                throw new IOException("port: " + device.getName() + ", native problem! " + r);
            }
        }
}
