package hello;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads a sprite from a packed byte stream of palettes, modules, frames of placed modules and
 * sequences of timed frames. It renders each module into an Image per palette and flip variant,
 * and plays sequences back one tick at a time.
 */
public final class AnimatedSprite {
	private static int version;

	// variables
	private int moduleCount;
	private int frameCount;
	private int sequenceCount;
	private boolean hasCollision = false;
	private Image[][][] images; // [palette][module][flip]
	
	// modules
	private int[] moduleWidths;
	private int[] moduleHeights;

	// frames
	private int[] partCounts;
	private int[][] partModules;
	private int[][] partX;
	private int[][] partY;
	/**
	 * One entry per frame. All four arrays are set to null when the header says there is no
	 * collision data.
	 */
	private int[] frameCollisionX;
	private int[] frameCollisionY;
	private int[] frameCollisionWidth;
	private int[] frameCollisionHeight;
	// sequences
	private int[] sequenceLengths;
	private int[][] sequenceFrames;
	private int[][] sequenceX;
	private int[][] sequenceY;

	/**
	 * Static and shared by every instance, so parsing another sprite overwrites these. buildImages
	 * decodes with whatever imageFormat was parsed last.
	 */
	private static int imageFormat;
	private static int pixelFormat;
	/**
	 * The outer index is the palette, and only the first paletteCount slots are used. Each colour
	 * is four bytes [alpha, green, red, blue], the order buildImages reads them in.
	 */
	private byte[][][] palette = new byte[256][][];
	private int colorCount;
	// transform data
	private byte[][] partFlags;
	/**
	 * Flip bits per part and per sequence step: bit 0 flips horizontally, bit 1 vertically.
	 */
	private byte[][] sequenceFlags;

	// animation data
	private byte[][] sequenceDelays;
	private int[][][] frameTicks;
	private byte[] pixelIndices;
	private byte[] packedPixels;
	/**
	 * Byte length of each module in packedPixels; dropped once the images are built.
	 */
	private int[] moduleByteSizes;
	private int paletteCount = 0;
	private int currentIndex = 0;
	private int[][] sequenceIndices;
	private boolean[][] variantUsed; // [module][variant]

	private static int VARIANT_NORMAL = 0;
	private static int VARIANT_FLIP_H = 1;
	private static int VARIANT_FLIP_V = 2;
	private static int VARIANT_FLIP_HV = 3;

	private static int[] crcTable = null;
	private static int defaultCapacity = 140;

	/**
	 * Any exception while parsing is printed and thrown on to the caller, and no images are
	 * built from what was read.
	 */
	public final void parseData(byte[] data, boolean identischeBilder) {
		try {
			// parse header
			int pos = 0;
			// The header is six bytes: version, pixel format, image format, palette count,
			// collision flag and colour count. Palette data starts at pos 6.
			pos++;
			version = data[0];
			System.out.println("version_no:" + version);
			pos++;
			pixelFormat = data[1];
			System.out.println("_iPixelFormate:" + pixelFormat);
			pos++;
			imageFormat = data[2];
			System.out.println("_iImageFormate:" + imageFormat);
			pos++;
			paletteCount = data[3];
			System.out.println("num_pal:" + paletteCount);
			pos++;
			// collision flag
			if ((data[4] & 0xff) != 0) {
				hasCollision=true;
				System.out.println("Collision Info present..");
			} else {
				hasCollision=false;
				System.out.println("Collision Info is not present..");
			}
			pos++;
			colorCount = data[5] & 0xff;
			System.out.println(" Total Colors: " + colorCount);
			// A stored palette count of 0 still means one palette is read and rendered.
			paletteCount = (paletteCount == 0) ? 1 : paletteCount;

			// read palette(s)
			for (int j = 0; j < paletteCount; j++) {
				palette[j] = new byte[colorCount][];
				for (int i = 0; i < colorCount; i++) {
					palette[j][i] = new byte[4];
					// Format 0 reads four bytes and then overwrites the first with alpha. Format 1
					// reads three and is always opaque.
					if (pixelFormat == 0) // four bytes per colour
					{
						palette[j][i][0] = data[pos++];
						palette[j][i][1] = data[pos++];
						palette[j][i][2] = data[pos++];
						palette[j][i][3] = data[pos++];
						// Little-endian value of the four bytes, so 0xFF00FF matches bytes FF 00
						// FF 00 in file order. Only that exact colour gets alpha 0; every other
						// colour gets alpha 255.
						int rgb = (palette[j][i][0] & 0xFF) + ((palette[j][i][1] & 0xFF) << 8)
								+ ((palette[j][i][2] & 0xFF) << 16) + ((palette[j][i][3] & 0xFF) << 24);
						// this colour value marks a transparent pixel
						if (rgb == 0xFF00FF) {
							palette[j][i][0] = 0;
						} else {
							palette[j][i][0] = (byte) (255);
						}
					} else if (pixelFormat == 1) // three bytes per colour, always opaque
					{
						palette[j][i][0] = (byte) (255);
						palette[j][i][1] = data[pos++];
						palette[j][i][2] = data[pos++];
						palette[j][i][3] = data[pos++];
					}
				}
			}

			System.out.println("Pixel Format:" + pixelFormat);

			// read modules
			moduleCount = data[pos++] & 0xff;
			System.out.println("_nModules: " + moduleCount);
			moduleWidths = new int[moduleCount];
			moduleHeights = new int[moduleCount];
			// read module sizes
			for (int i = 0; i < moduleCount; i++) {
				// Widths and heights are unsigned bytes, so a module is at most 255x255.
				moduleWidths[i] = data[pos++] & 0xff;
				moduleHeights[i] = data[pos++] & 0xff;
				System.out.println();
			}

			// read frames
			frameCount = data[pos++] & 0xff;
			System.out.println("_nFrames: " + frameCount);
			partCounts = new int[frameCount];
			partModules = new int[frameCount][];
			partX = new int[frameCount][];
			partY = new int[frameCount][];
			frameCollisionX = new int[frameCount];
			frameCollisionY = new int[frameCount];
			frameCollisionWidth = new int[frameCount];
			frameCollisionHeight = new int[frameCount];
			partFlags = new byte[frameCount][];

			// Each frame is a part count, then 4 bytes per part (module index, signed x, signed y,
			// flags), then four collision bytes only when the header flag is set.
			for (int i = 0; i < frameCount; i++) {
				// initialize arrays
				partCounts[i] = data[pos++] & 0xff;
				partModules[i] = new int[partCounts[i]];
				partX[i] = new int[partCounts[i]];
				partY[i] = new int[partCounts[i]];
				partFlags[i] = new byte[partCounts[i]];
				
				// read parts
				for (int j = 0; j < partCounts[i]; j++) {
					partModules[i][j] = data[pos++] & 0xff;
					// Offsets are sign-magnitude in the range -127..127, not two's complement.
					partX[i][j] = decodeSignedByte(data[pos++]);
					partY[i][j] = decodeSignedByte(data[pos++]);
					partFlags[i][j] = data[pos++];
				}
				
				// collision area
				if (hasCollision) {
					frameCollisionX[i] = decodeSignedByte(data[pos++]);
					frameCollisionY[i] = decodeSignedByte(data[pos++]);
					frameCollisionWidth[i] = data[pos++] & 0xff;
					frameCollisionHeight[i] = data[pos++] & 0xff;
				} else {
					frameCollisionX = null;
					frameCollisionY = null;
					frameCollisionWidth = null;
					frameCollisionHeight = null;
				}
			}

			// read sequences
			sequenceCount = data[pos++] & 0xff;
			sequenceLengths = new int[sequenceCount];
			sequenceFrames = new int[sequenceCount][];
			sequenceX = new int[sequenceCount][];
			sequenceY = new int[sequenceCount][];
			sequenceFlags = new byte[sequenceCount][];
			sequenceDelays = new byte[sequenceCount][];

			// read sequence frames
			for (int i = 0; i < sequenceCount; i++) {
				// initialize arrays
				sequenceLengths[i] = data[pos++] & 0xff;
				sequenceX[i] = new int[sequenceLengths[i]];
				sequenceY[i] = new int[sequenceLengths[i]];
				sequenceFrames[i] = new int[sequenceLengths[i]];
				sequenceFlags[i] = new byte[sequenceLengths[i]];
				sequenceDelays[i] = new byte[sequenceLengths[i]];
				// read steps
				for (int j = 0; j < sequenceLengths[i]; j++) {
					// Each sequence step is 5 bytes: frame index, signed x, signed y, flags and
					// delay in ticks.
					sequenceFrames[i][j] = data[pos++] & 0xff;
					sequenceX[i][j] = decodeSignedByte(data[pos++]);
					sequenceY[i][j] = decodeSignedByte(data[pos++]);
					sequenceFlags[i][j] = data[pos++];
					sequenceDelays[i][j] = data[pos++];
				}
			}

			// read module image data
			images = new Image[paletteCount][moduleCount][4];
			// Bytes per module are rounded up. Format 1 packs 8 pixels per byte, 2 packs 4, 3
			// packs 2, and anything else uses one byte per pixel. E.g. a 5x3 module has 15 pixels,
			// so format 1 needs 15>>3 = 1 byte plus 1 for the remainder, 2 bytes.
			int totalBytes = 0;
			moduleByteSizes = new int[moduleCount];
			for (int i = 0; i < moduleCount; i++) {
				int size = (moduleWidths[i] * moduleHeights[i]);
				if (imageFormat == 1) {
					size >>= 3;
					if (((moduleWidths[i] * moduleHeights[i]) % 8) != 0)
						size++;
				} else if (imageFormat == 2) {
					size >>= 2;
					if (((moduleWidths[i] * moduleHeights[i]) % 4) != 0)
						size++;
				} else if (imageFormat == 3) {
					size >>= 1;
					if (((moduleWidths[i] * moduleHeights[i]) % 2) != 0)
						size++;
				}
				moduleByteSizes[i] = size;
				totalBytes += size;
			}

			// Module pixel data is stored back to back in module order.
			packedPixels = new byte[totalBytes];
			for (int i = 0; i < totalBytes; i++) {
				packedPixels[i] = data[pos++];
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		// build flip map so we only create needed variants
		buildVariantFlags();
		// Images are built for every palette, though drawModule only ever draws palette 0.
		for (int i = 0; i < paletteCount; i++) {
			buildImages(i);// construct images
		}
		// hope garbages are cleared
		pixelIndices = null;
		// Packed pixels and sizes are only needed while building images, so they are dropped once
		// every palette is done.
		packedPixels = null;
		moduleByteSizes = null;
		System.gc();

		// Playback arrays are sized from sequenceLengths, so this must follow parsing.
		initPlaybackState();

	}

	/**
	 * Marks which flip variants each module needs, so buildImages renders only those. A part's own
	 * flags count. So does each sequence step's flags XORed with the flags of every part in that
	 * step's frame, the same combination drawAndAdvance draws with. Module and frame indices from
	 * the data must be in range or this throws.
	 */
	private void buildVariantFlags() {
		// check for flips on modules
		System.out.println("ALDEN   " + partFlags.length);
		variantUsed = new boolean[moduleCount][4];

		for (int i = 0; i < variantUsed.length; i++) {
			// none flip is always used
			variantUsed[i][VARIANT_NORMAL] = true;
		}

		// flag bit 0 = flip x
		// flag bit 1 = flip y

		// check frames
		for (int i = 0; i < partFlags.length; i++) {
			for (int j = 0; j < partFlags[i].length; j++) {
				if ((partFlags[i][j] & 1) != 0 && (partFlags[i][j] & 2) != 0) {
					variantUsed[partModules[i][j]][VARIANT_FLIP_HV] = true;
				} else if ((partFlags[i][j] & 1) != 0) {
					variantUsed[partModules[i][j]][VARIANT_FLIP_H] = true;
				} else if ((partFlags[i][j] & 2) != 0) {
					variantUsed[partModules[i][j]][VARIANT_FLIP_V] = true;
				}
			}
		}

		// check sequences
		for (int i = 0; i < sequenceFlags.length; i++) {
			for (int j = 0; j < sequenceFlags[i].length; j++) {
				int frame = sequenceFrames[i][j];

				// check if module should be used as as normal or flipped
				for (int k = 0; k < partCounts[frame]; k++) {

					int flags = sequenceFlags[i][j];
					// combine the step's flags with the part's own flags
					flags ^= partFlags[frame][k] & 15;
					// The three branches are exclusive, so each part marks at most one variant.
					if ((flags & 1) != 0 && (flags & 2) != 0) {
						variantUsed[partModules[frame][k]][VARIANT_FLIP_HV] = true;
					} else if ((flags & 1) != 0) {
						variantUsed[partModules[frame][k]][VARIANT_FLIP_H] = true;
					} else if ((flags & 2) != 0) {
						variantUsed[partModules[frame][k]][VARIANT_FLIP_V] = true;
					}
				}
			}
		}
	}

	/**
	 * Renders one palette's Image for each module variant marked in variantUsed. Unmarked slots in
	 * images stay null.
	 */
	private void buildImages(int paletteIndex) {

		// create modules for each palette we have
		for (int i = 0; i < moduleCount; i++) {
			for (int j = 0; j < 4; j++) {
				// check if this variant is needed
				if (variantUsed[i][j]) {
					int trans = 0;
					if (j == VARIANT_FLIP_H) {// begin generate flipx                                  
						trans = 1;
					} else if (j == VARIANT_FLIP_V) {
						trans = 2;
					} else if (j == VARIANT_FLIP_HV) {
						trans = 3;
					}
					int pixelCount = moduleWidths[i] * moduleHeights[i];
					pixelIndices = new byte[pixelCount];
					// find this module's offset in the packed data
					int pos = 0;
					// The start of module i in packedPixels is the sum of all earlier module
					// sizes.
					for (int k = 0; k < i; k++) {
						pos += moduleByteSizes[k];
					}
					// convert to 8 bit
					if (imageFormat == 1) {
						// unpack 1-bit/pixel
						for (int k = 0; k < pixelCount; k++) {
							// Each pass consumes one packed byte and takes pixels from the lowest
							// bits first. The loop's own increment steps past the last pixel
							// written. The k < pixelCount checks stop a final partial byte from
							// writing past the module: 15 pixels in format 1 use bytes 0 and 1,
							// the second supplying only 7.
							byte b = packedPixels[pos++];
							pixelIndices[k++] = (byte) (b & 1);
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) ((b >> 1) & 1);
							}
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) ((b >> 2) & 1);
							}
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) ((b >> 3) & 1);
							}
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) ((b >> 4) & 1);
							}
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) ((b >> 5) & 1);
							}
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) ((b >> 6) & 1);
							}
							if (k < pixelCount) {
								pixelIndices[k] = (byte) ((b >> 7) & 1);
							}
						}
					} else if (imageFormat == 2) {
						// unpack 2-bit/pixel
						for (int k = 0; k < pixelCount; k++) {
							byte b = packedPixels[pos++];
							// Two bits per pixel, low pair first, each masked to 0..3.
							pixelIndices[k++] = (byte) ((b & 0xff) & 3);
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) (((b & 0xff) >> 2) & 3);
							}
							if (k < pixelCount) {
								pixelIndices[k++] = (byte) (((b & 0xff) >> 4) & 3);
							}
							if (k < pixelCount) {
								pixelIndices[k] = (byte) (((b & 0xff) >> 6) & 3);
							}
						}
					} else if (imageFormat == 3) {
						// unpack 4-bit/pixel
						for (int k = 0; k < pixelCount; k++) {
							byte b = packedPixels[pos++];
							// The low nibble is the first pixel, the high nibble the second.
							pixelIndices[k++] = (byte) (b & 15);
							if (k < pixelCount) {
								pixelIndices[k] = (byte) ((b >> 4) & 15);
							}

						}
					} else if (imageFormat == 4) {
						// unpack 8-bit/pixel
						for (int k = 0; k < pixelCount; k++) {
							// Any other imageFormat writes nothing here, so every pixel keeps
							// index 0.
							pixelIndices[k] = packedPixels[pos++];
						}
					}
					PixelBuffer pb = new PixelBuffer(AnimatedSprite.this,  (moduleWidths[i] * moduleHeights[i]));
					// copy pixel data from palette
					for (int k = 0; k < moduleWidths[i] * moduleHeights[i]; k++) {
						// Each index must be below colorCount. The channel order follows the
						// [alpha, green, red, blue] palette layout.
						pb.alpha[k] = palette[paletteIndex][pixelIndices[k] & 0xFF][0];
						pb.blue[k] = palette[paletteIndex][pixelIndices[k] & 0xFF][3];
						pb.green[k] = palette[paletteIndex][pixelIndices[k] & 0xFF][1];
						pb.red[k] = palette[paletteIndex][pixelIndices[k] & 0xFF][2];
					}
					pixelIndices = null;

					// flip horizontally
					if ((trans & 1) != 0)// flipx
					{
						// perform pixel level transformations as necessary

						int maxtrx = moduleWidths[i] * moduleHeights[i];
						// Mirrors each row in place; with an odd width the middle column stays
						// put. E.g. width 5 swaps columns 0 with 4 and 1 with 3.
						int max = moduleWidths[i] >> 1;
						for (int y = 0; y < maxtrx; y += moduleWidths[i]) {
							for (int x = 0, x2 = moduleWidths[i] - 1; x < max; x++, x2--) {
								pb.swapPixels(y + x, y + x2);
							}
						}
					}

					if ((trans & 2) != 0)// flipy
					{

						int sy = 0;
						// Swaps row y with row height-1-y, with sy and y2 the start offsets of
						// those rows. E.g. a 4x3 module swaps offsets 0..3 with 8..11 and leaves
						// the middle row. With both bits set, both flips apply, which gives a
						// 180-degree turn.
						for (int y = 0, y2 = moduleWidths[i] * (moduleHeights[i] - 1); y < moduleHeights[i] >> 1; y++, sy += moduleWidths[i], y2 -= moduleWidths[i]) {
							for (int x = 0; x < moduleWidths[i]; x++) {
								pb.swapPixels(sy + x, y2 + x);
							}
						}
					}

					// make image of module
					images[paletteIndex][i][j] = createPngImage(moduleWidths[i], moduleHeights[i], pb.alpha, pb.red,
							pb.green, pb.blue);
					pb.alpha = null;
					pb.red = null;
					pb.green = null;
					pb.blue = null;
					System.gc();
				}
			}
		}

	}

	/**
	 * Create a Image from the given ARGB pixel data.
	 */
	private static Image createPngImage(int width, int height, byte[] a, byte[] r, byte[] g, byte[] b) {
		// An IOException while writing yields null, and drawModule skips null images.
		try {
			byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };
			int w = width;
			int h = height;
			int bitdepth = 8;
			// Colour type 6 is truecolour with alpha, so rows carry four bytes per pixel.
			int colortype = 6; /* RGB + ALPHA */
			int compression = 0; // Deflate
			int filter = 0;
			int interlace = 0;

			// IHDR
			ByteArrayOutputStream ihdrData = new ByteArrayOutputStream(13);
			// The IHDR body is exactly 13 bytes: width and height of 4 bytes each, then five
			// one-byte fields.
			DataOutputStream ihdr = new DataOutputStream(ihdrData);

			ihdr.writeInt(w);
			ihdr.writeInt(h);
			ihdr.writeByte(bitdepth);
			ihdr.writeByte(colortype);
			ihdr.writeByte(compression);
			ihdr.writeByte(filter);
			ihdr.writeByte(interlace);

			byte[] IHDR = createChunk("IHDR", ihdrData.toByteArray());

			// IDAT

	 		byte[] IDAT = null;
			IDAT = createIdatChunk(width,height,a,r,g,b); 
			
			// IEND
			byte[] IEND;
			IEND = createChunk("IEND", new byte[0]);

			// FINISHING THE PNG IMAGE
			ByteArrayOutputStream png = new ByteArrayOutputStream(PNG_SIGNATURE.length + IHDR.length + IDAT.length
					+ IEND.length);

			// The 8-byte signature comes first, then the chunks, with IHDR first and IEND last.
			png.write(PNG_SIGNATURE);
			png.write(IHDR);
			png.write(IDAT);
			png.write(IEND);
			byte[] imgData = png.toByteArray();
			return Image.createImage(imgData, 0, imgData.length);
		} catch (java.io.IOException ex) {
			return null;
		}
	}
	 
    /**
     * Wraps the pixels in a zlib stream that holds one uncompressed deflate block.
     */
    private static byte[] createIdatChunk(int width, int height, byte[] a, byte[] r, byte[] g,byte[] b) throws IOException {
        int textPos=0;int textPos1=0;
        // Each row is a filter byte followed by width RGBA quads. E.g. a 2x2 module gives 4*4+2 =
        // 18 bytes.
        byte[] raw = new byte[4 * (width * height) + height];
        for (int j = 0; j < height; j++) {
            // Filter type 0 stores the row unfiltered.
            raw[textPos1++] = 0; // first byte of line must contain 0
            for (int i = 0; i < width; i++) {
                raw[textPos1++] =r[textPos];
                raw[textPos1++]=g[textPos];
                raw[textPos1++]=b[textPos];
                raw[textPos1++]= a[textPos++];
            }
        }
        // create ZLIB stream
        byte[] z; 
            z = raw;

        // Capacity covers raw plus 2 zlib header bytes, 5 block header bytes and a 4-byte
        // checksum.
        ByteArrayOutputStream zlibData = new ByteArrayOutputStream(z.length + 5 + 6);
        DataOutputStream zlib = new DataOutputStream(zlibData);
        zlib.writeByte(8); // CMF: deflate
        // CMF 8 is deflate with a 32K window. 0x081D is 31*67, a multiple of 31 as the header
        // check requires, and no preset dictionary is set.
        zlib.writeByte(29); // FLG: FCHECK, FDICT, FLEVEL
        // LEN is 16 bits, so a stored block holds at most 65535 bytes, up to a 127x127 module
        // (4*16129+127 = 64643). A larger module takes several blocks; only the last sets BFINAL.
        int start = 0;
        do {
            int size = Math.min(z.length - start, 65535);
            zlib.writeByte(start + size == z.length ? 1 : 0); // Block 1(last) or 0, stored compression
            char len = (char) size; // write length as two byte value lenLo lenHi
            zlib.writeByte((byte) len);
            zlib.writeByte((byte) ((len >> 8) & 255));
            // NLEN must be the one's complement of LEN.
            len = (char) ~len; // write 1's complement of length len2Lo len2Hi
            zlib.writeByte((byte) len);
            zlib.writeByte((byte) ((len >> 8) & 255));
            zlib.write(z, start, size); // write 'stored' values
            start += size;
        } while (start < z.length);
        // The Adler-32 is over the uncompressed bytes and is written big-endian, as writeInt does.
        int check = adler32(z); // Adler32 Checksum
        zlib.writeInt(check);
        // create Chunk
        return createChunk("IDAT", zlibData.toByteArray());   
    }
   
	/**
	 * The length counts the data only. chunkType must have at least four characters, and only the
	 * low byte of each of the first four is kept.
	 */
	private static byte[] createChunk(String chunkType, byte[] data) throws IOException {
		// chunk is: length + type + data + crc(type+data)
		ByteArrayOutputStream chunkData = new ByteArrayOutputStream(data.length + 12);
		DataOutputStream chunk = new DataOutputStream(chunkData);

		chunk.writeInt(data.length);

		byte[] type = new byte[4];
		for (int i = 0; i < type.length; i++) {
			type[i] = (byte) chunkType.charAt(i);
		}

		chunk.write(type);
		chunk.write(data);
		// CRC-32 starts from all ones, is fed type then data, and is inverted at the end.
		int crc = -1;
		crc = updateCrc(crc, type);
		crc = updateCrc(crc, data);
		crc = ~crc;
		chunk.writeInt(crc);

		return chunkData.toByteArray();
	}

	// CRC algorithm
	private static int updateCrc(int crc, byte[] buf) {
		// The table uses the reflected polynomial 0xEDB88320. It is built once on first use and
		// shared by all calls.
		if (crcTable == null) {
			crcTable = new int[256];
			// create table for fast crc
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) > 0) {
						c = 0xedb88320 ^ (c >>> 1);
					} else {
						c = c >>> 1;
					}
				}
				crcTable[n] = c;
			}
		}

		// update crc
		for (int i = 0; i < buf.length; i++) {
			// The unsigned shift fills the top bits with zeros.
			crc = crcTable[(crc ^ buf[i]) & 255] ^ (crc >>> 8);
		}

		return crc;
	}

	private static int adler32(byte[] buf) {
		int s1 = 1;

		int s2 = 0;

		for (int i = 0; i < buf.length; i++) {
			// Java bytes are signed, so negative values are moved into 0..255.
			s1 += (buf[i] >= 0 ? buf[i] : (buf[i] + 0x100));
			// 0xfff1 is 65521, the Adler-32 modulus. Reducing at each step keeps both sums within
			// int range.
			s1 %= 0xfff1;
			s2 += s1;
			s2 %= 0xfff1;
		}
		// s2 goes in the high 16 bits, s1 in the low 16.
		return (s2 << 16) + s1;
	}

	// the high bit is the sign, the low seven bits the magnitude
	private static int decodeSignedByte(byte pValue) {
		// E.g. 0x85 gives -5 and 0x05 gives 5. Both 0x00 and 0x80 give 0.
		int sign = (pValue & 0x80) >> 7;
		byte mask = 0x7F;
		int var = (pValue & mask);
		int result = (sign == 1) ? -var : var;
		return result;
	}

	// init arrays for tracking playback
	private void initPlaybackState() {

		// One-element arrays act as mutable int cells. sequenceIndices[s][0] is the current step
		// of sequence s, and frameTicks[s][step][0] counts the ticks spent on that step.
		sequenceIndices = new int[sequenceCount][1];
		frameTicks = new int[sequenceCount][][];

		for (int i = 0; sequenceCount > i; i++) {
			// clear curSequence and curFrame
			sequenceIndices[i][0] = 0;
			frameTicks[i] = new int[sequenceLengths[i]][1];
			for (int j = 0; sequenceLengths[i] > j; j++)
			{
				frameTicks[i][j][0] = 0;
			}
		}
	}

	/**
	 * animates and optionally draws one tick of the given sequence
	 * 
	 */
	final void drawAndAdvance(Graphics g, int sequenceIndex, int x, int y, int anchor, boolean draw) {
		// Draws the current step only when its delay is nonzero. It then counts a tick and moves
		// to the next step once the count reaches the delay, so a zero-delay step is never drawn
		// and is passed on its first call. sequenceIndex must be valid.
		byte delay;

		// cannot draw or advance with zero length sequecne
		if (sequenceLengths[sequenceIndex] == 0) {
			return;
		}

		// draw only when the current step has a delay
		if ((delay = sequenceDelays[sequenceIndex][sequenceIndices[sequenceIndex][0]]) != 0)
		{
			// draw the frame for the current sequence
			int i = sequenceIndices[sequenceIndex][0];
			int frame = sequenceFrames[sequenceIndex][i];
			// flags start at 0, so the step offset is always added. The step's flip bits only
			// affect the parts below.
			int newx = 0, newy = 0;
			int flags;

			// determine the flags
			flags = 0;

			// normal flags

			// determine normal x
			if ((flags & 1) != 0) {
				newx = x - sequenceX[sequenceIndex][i];
			} else {
				newx = x + sequenceX[sequenceIndex][i];
			}

			// determine normal y
			if ((flags & 2) != 0) {
				newy = y - sequenceY[sequenceIndex][i];
			} else {
				newy = y + sequenceY[sequenceIndex][i];
			}

			// now XOR sequence flags with normal flags
			flags ^= sequenceFlags[sequenceIndex][i] & 15;
			// draw each module of the current frame
			for (int j = 0; j < partCounts[frame]; j++) {
				int moduleImage = partModules[frame][j];
				int partx, party;
				// determine module x
				if ((flags & 1) != 0) {
					partx = newx - partX[frame][j];
				} else {
					partx = newx + partX[frame][j];
				}

				// determine module y
				if ((flags & 2) != 0) {
					party = newy - partY[frame][j];
				} else {
					party = newy + partY[frame][j];
				}


				// a flipped module is placed from its far edge
				if ((flags & 1) != 0) {
					// A part at offset 3 with width 10 spans newx+3..newx+13 unflipped. Flipped,
					// it must cover newx-13..newx-3, so the width is subtracted after negating the
					// offset.
					partx -= moduleWidths[moduleImage] & 0xff;
				}
				if ((flags & 2) != 0) {
					party -= moduleHeights[moduleImage] & 0xff;
				}
				// The part's own flip bits are XORed in, so a flipped part inside a flipped step
				// draws unflipped.
				drawModule(g, moduleImage, partx, party, flags ^ (partFlags[frame][j] & 15));
			} // end of for each module
		} // end of draw if

		// advance playback
		frameTicks[sequenceIndex][sequenceIndices[sequenceIndex][0]][0]++;

		// time for next frame?
		if (frameTicks[sequenceIndex][sequenceIndices[sequenceIndex][0]][0] >= (delay & 0xff))
		{

			// advance sequence_index
			if ((sequenceIndices[sequenceIndex][0] + 1) <= sequenceLengths[sequenceIndex]) {
				// Steps run 0..length-1, and reaching length wraps to 0 below.
				sequenceIndices[sequenceIndex][0] = sequenceIndices[sequenceIndex][0] + 1;
			}

			// check for end of sequence and wrap
			if (sequenceIndices[sequenceIndex][0] == sequenceLengths[sequenceIndex]) {
				sequenceIndices[sequenceIndex][0] = 0;

			}

			// reset ticks
			if ((frameTicks[sequenceIndex].length) < sequenceLengths[sequenceIndex]) {
				frameTicks[sequenceIndex] = new int[sequenceLengths[sequenceIndex]][1];
			}
			// Ticks of the step being entered start from zero.
			frameTicks[sequenceIndex][sequenceIndices[sequenceIndex][0]][0] = 0;
		} // next frame
	} // END DRAW AND ADVANCE

	/**
	 * returns the width of the specified module
	 */
	public final int getModuleWidth(int moduleIndex) {
		// Widths are already 0..255, so the mask leaves them unchanged.
		return moduleWidths[moduleIndex] & 0xff;
	}

	/**
	 * returns the height of the specified module
	 */
	public final int getModuleHeight(int moduleIndex) {
		return moduleHeights[moduleIndex];
	}

	/**
	 * draws the specified module with the given flip flags
	 */
	public final void drawModule(Graphics g, int moduleIndex, int x, int y, int flags) {
		Image img;

		// Bits 0 and 1 of flags choose one of the four prerendered variants.
		int variant = VARIANT_NORMAL;

		if ((flags & 1) != 0) {
			if ((flags & 2) != 0) {
				variant = VARIANT_FLIP_HV;

			} else {
				variant = VARIANT_FLIP_H;
			}
		} else if ((flags & 2) != 0) {
			variant = VARIANT_FLIP_V;
		}
		// Draws palette 0 only. A variant not marked in variantUsed has no Image and is skipped.
		if ((img = images[0][moduleIndex][variant]) == null) {
			return;
		}
		// Anchor 0 is treated as TOP|LEFT, so x, y is the module's top-left corner.
		g.drawImage(img, x, y, 0);

	}

	/**
	 * Reads a whole classpath resource into memory and closes the stream. On failure the trace is
	 * printed and null is returned. A location without a leading slash resolves relative to
	 * String's package.
	 */
	public static byte[] readResource(String location) {
		System.out.println("hi");
		byte[] data = new byte[0];
		InputStream is = null;
		try {

			is = "".getClass().getResourceAsStream(location);
			// The size comes from available(), so the whole resource must be reported as available
			// at once.
			int length = is.available();
			// Grab our image data
			data = new byte[length];

			for (int i = 0; i < length; i++) {
				data[i] = (byte) is.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return data;
	}

}
