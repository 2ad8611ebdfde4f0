/*
 * Prints, for each class file path given on the command line, its major and minor version and the
 * Java platform release that the major number maps to. main calls checkClassVersion once per
 * argument, in order. The first exception stops the loop, and its stack trace is printed.
 */
package at.iaik.commons.shelltools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utility to determine major and minor version of java class files.
 * 
 */
public final class GetClassFileVersion {

    private GetClassFileVersion() {
        // utility class, do not instantiate
    }

    /**
     * Reads the class file header in big-endian order, as DataInputStream does: a 4-byte magic
     * number, then the unsigned 16-bit minor version, then the major version.
     */
    private static void checkClassVersion(String filename) throws IOException {
        DataInputStream input = new DataInputStream(new FileInputStream(new File(filename)));

        // read the magic number
        int magic = input.readInt();

        // A wrong magic number only prints a warning. The version fields are still read and
        // printed.
        if (magic != 0xCAFEBABE) {
            System.out.println(filename + " is not a valid class!");
        }

        // get the minor version number
        int minor = input.readUnsignedShort();

        // get the major version number
         int major = input.readUnsignedShort();

        String platformVersion;
        
        // For example, major 50 and minor 0 print "50.0 (platform version: 1.6)". Any major number
        // outside 45 to 50 prints "unknown".
        switch(major) {
            case 45:
                platformVersion = "1.0/1.1";
                break;
            case 46:
                platformVersion = "1.2";
                break;
            case 47:
                platformVersion = "1.3";
                break;
            case 48:
                platformVersion = "1.4";
                break;
            case 49:
                platformVersion = "1.5";
                break;
            case 50:
                platformVersion = "1.6";
                break;
            default:
                platformVersion = "unknown";           
        }
        
        System.out.println(filename + ": " + major + "." + minor + " (platform version: " + platformVersion + ")");

        input.close();
    }
    
    public static void main(String[] args) {
        try {
            
            // One failing file ends the run, and the remaining arguments are not checked.
            for( String arg : args ) {
                checkClassVersion(arg);
            }
   
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }  
 }
