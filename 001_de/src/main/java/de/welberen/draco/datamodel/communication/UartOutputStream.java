/*
 * Sends data to a UartDevice through its native write and flush calls and turns every negative
 * native return into an IOException naming the port. The int-array write checks and converts each
 * value, then hands the bytes to the byte-array write, while single values go straight to the
 * native single-byte write.
 */
package de.welberen.draco.datamodel.communication;

import java.io.IOException;
import java.io.OutputStream;

/*
 * This class is used to send data to a device. The data is send via
 * a output stream. The UART-based implementation uses native functions to
 * implement the basic functions for sending to a output stream.
 */
class UartOutputStream extends OutputStream {

        private UartDevice device;

        protected UartOutputStream(UartDevice device) {
            this.device = device;
        }

	/**
	 * Gibt ein ByteArray auf dem OutputStream aus.
	 * 
	 */
	public void write(int[] b) throws IOException{
		byte[] tmp = new byte[b.length];
		
		for(int i = 0; i < b.length; i++){
			
			// Every value is checked before anything is sent, so one value outside 0..255 means no
			// byte of the array reaches the device.
			if(b[i] < 0 || b[i] > 255){
				throw new IOException("port: "
                                        + device.getName()
                                        + ", write value["
                                        + i + "] out of bounds! "
                                        + b[i]);
			}
				
				// Values above 127 are mapped to the signed byte with the same bit pattern, e.g.
				// 200 becomes 200 - 256 = -56.
				if(b[i] > 127){
					tmp[i] = (byte) (b[i] - 256);
				}
				
				else{
					tmp[i] = (byte) (b[i]);
				}	
		}

		try{
			write(tmp);
		}
		catch(IOException ex){
			// The failure is rethrown as a plain IOException that carries only the original
			// message.
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * write b-buffer to outputstream
	 */
        @Override
	public void write(byte[] b) throws IOException{
		int ret = device.nwrite(b);
                // At or below the timeout code, the message reports -ret minus 600 as a byte
                // count, so -605 would read as 5 bytes.
                if(ret <= UartDevice.N_IO_TIMEOUT){
                    throw new IOException("port: " + device.getName() + ", " + ((-1*ret) - 600) + " bytes write! Timeout!");
                }
                if(ret < 0){
                    throw new IOException("port: " + device.getName() + ", native problem! "+ ret);
                }
	}
	
        @Override
        public void write(int b) throws IOException{
            if (b >= 0  &&  b <= 255 ){
                int ret = device.nwrite(b);
                // Unlike the array write, only an exact match with the timeout code counts as a
                // timeout here.
                if(ret == UartDevice.N_IO_TIMEOUT){
                    throw new IOException("port: "
                            + device.getName()
                            + ", timeout!");
                }
                if(ret < 0){
                    throw new IOException("port: " + device.getName() 
                        + ", native problem! "+ ret);
                }   
            }
            else{
                throw new IOException("port: "
                        + device.getName()
                        + ", write value out of bounds! "
                    	+ b);
            }	
        }
	
	/**
	 * flush write buffer
	 * 
	 */
        @Override
	public void flush() throws IOException{
		int ret = device.nflush();
                if(ret < 0){
                    throw new IOException("port: " + device.getName() 
                        + ", native problem! "+ ret);
                }
	}
}
